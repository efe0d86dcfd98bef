/*
 * Steps BezierSegments through every parameter set once, reloading each set's SVG to count the
 * contours its path regexes select and checking that the effect built one non-empty glyph row per
 * contour.
 */
package elrivik.effects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import elrivik.GLTestContext;
import net.caltebex.rndr.draw.Composition;
import net.caltebex.rndr.draw.Shape;
import net.caltebex.rndr.svg.SVGLoader;

public class BezierSegmentsTest {

    @Test
    public void nextBuildsGlyphsAlongTheNextSetsContoursAndWraps() throws Exception {
        GLTestContext gl = new GLTestContext(64, 64);
        BezierSegments segments = new BezierSegments(gl.gl3, 1280, 720);
        int sets = segments.parameters.length;
        // Steps run 1..sets, so the last checks the wrap back to set 0; e.g. with 3 sets the
        // indices seen are 1, 2, 0.
        for (int step = 1; step <= sets; step++) {
            segments.next();
            assertEquals(step % sets, segments.index);
            BezierSegmentsParameters set = segments.parameters[step % sets];
            Composition svg = SVGLoader.loadSVG(set.svg).composition();
            int contours = 0;
            // A shape matched by several regexes is counted once per match.
            for (BezierSegmentsParameters.PathParameters pp : set.pathParameters)
                for (Shape shape : svg.shapes(pp.pathRegex)) contours += shape.contours.size();
            assertTrue(contours > 0);
            assertEquals(contours, segments.contours.size());
            assertEquals(contours, segments.glyphs.size());
            assertTrue(segments.glyphs.stream().noneMatch(row -> row.isEmpty()));
        }
        gl.destroy();
    }
}
