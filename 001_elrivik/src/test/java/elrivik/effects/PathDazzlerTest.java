/*
 * Rebuilds the dazzles for each text, last index first, and compares them with segment samples
 * computed from the same vector font, so both sample count and placement are checked.
 */
package elrivik.effects;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import elrivik.GLTestContext;
import net.caltebex.rndr.draw.Contour;
import net.caltebex.rndr.draw.Segment;
import net.caltebex.rndr.draw.Shape;
import net.caltebex.rndr.math.Vector2;

public class PathDazzlerTest {

    @Test
    public void dazzlesSampleEveryGlyphSegmentTwentyTimesFromTheCursor() {
        GLTestContext gl = new GLTestContext(64, 64);
        PathDazzler dazzler = new PathDazzler(gl.gl3);
        for (int index = dazzler.texts.length - 1; index >= 0; index--) {
            dazzler.initDazzles(index);
            List<Segment> segments = new ArrayList<>();
            List<Segment> firstGlyph = null;
            for (char c : dazzler.texts[index].toCharArray()) {
                for (Shape shape : dazzler.vectorFont.characters.get(c).composition.shapes(".*"))
                    for (Contour contour : shape) segments.addAll(contour.segments);
                // The copy taken after the first character holds only that glyph's segments.
                if (firstGlyph == null) firstGlyph = new ArrayList<>(segments);
            }
            assertEquals(1, dazzler.dazzles.size());
            List<Dazzle> dazzles = dazzler.dazzles.get(0);
            assertEquals(20 * segments.size(), dazzles.size());
            // The first glyph sits at the starting cursor (200, 0), offset by (20, 180).
            for (int i = 0; i < 20 * firstGlyph.size(); i++) {
                // i / 20 picks the segment and i % 20 * 0.05 its parameter, 0 to 0.95, so a
                // segment's end point is never sampled; e.g. i = 21 is segment 1 at 0.05.
                Vector2 p = firstGlyph.get(i / 20).position(i % 20 * 0.05);
                assertEquals(p.x + 220, dazzles.get(i).x, 1e-9);
                assertEquals(p.y + 180, dazzles.get(i).y, 1e-9);
            }
        }
        gl.destroy();
    }
}
