/*
 * Checks pieces of SVG handling. Relative path commands must produce the same segments as their
 * absolute equivalents, and a matrix() transform must map points like the SVG matrix
 * (a,b,c,d,e,f). Loading a sample file must bake group transforms into figure bounds.
 * Composition.shapes must walk nodes depth first and match ids against a regular expression.
 */
package net.caltebex.rndr.svg;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import net.caltebex.rndr.draw.Batch;
import net.caltebex.rndr.draw.Composition;
import net.caltebex.rndr.draw.Contour;
import net.caltebex.rndr.draw.Figure;
import net.caltebex.rndr.draw.Rectangle;
import net.caltebex.rndr.draw.Segment;
import net.caltebex.rndr.draw.Shape;
import net.caltebex.rndr.math.Vector2;

import org.junit.Test;

public class SVGLoaderTest {

    public static String shapesSVG() throws Exception {
        // The classpath resource URL is turned into a plain file path because loadSVG takes a path
        // string.
        return new File(SVGLoaderTest.class.getResource("/svg/shapes.svg").toURI()).getPath();
    }

    @Test
    public void relativeCommandsGiveTheAbsoluteShape() {
        Path abs = new Path();
        // Both paths trace the same figure. The first contour is closed and holds line,
        // horizontal, vertical, cubic, smooth cubic, quadratic and smooth quadratic segments.
        // After z, the relative m40,0 starts from the first contour's start at (0,0), giving an
        // open arc from (40,0) to (50,0).
        abs.commands = SVGLoader.commands("M0,0 L10,0 H20 V10 C25,10 25,20 20,20 S15,30 10,30 Q5,25 0,20 T0,10 Z M40,0 A5,5 0 0 1 50,0");
        Path rel = new Path();
        rel.commands = SVGLoader.commands("m0,0 10,0 h10 v10 c5,0 5,10 0,10 s-5,10-10,10 q-5-5-10-10 t0-10 z m40,0 a5,5 0 0 1 10,0");

        List<Contour> a = abs.shape().contours;
        List<Contour> r = rel.shape().contours;
        assertEquals(2, a.size());
        assertEquals(2, r.size());
        assertEquals(true, r.get(0).closed);
        assertEquals(false, r.get(1).closed);
        for (int c = 0; c < a.size(); c++) {
            assertEquals(a.get(c).segments.size(), r.get(c).segments.size());
            for (int s = 0; s < a.get(c).segments.size(); s++) {
                Segment sa = a.get(c).segments.get(s);
                Segment sr = r.get(c).segments.get(s);
                // Segments are compared at t = 0, 0.25, 0.5, 0.75 and 1 within 1e-9, which tests
                // traced positions rather than stored control points.
                for (double t = 0; t <= 1; t += 0.25) {
                    assertEquals(sa.position(t).x, sr.position(t).x, 1e-9);
                    assertEquals(sa.position(t).y, sr.position(t).y, 1e-9);
                }
            }
        }
    }

    @Test
    public void matrixTransformMapsPoints() {
        Segment s = new Segment(new Vector2(3, 4), new Vector2(0, 0))
                .transform(SVGLoader.transform("matrix(1,0.5,-0.3,2,5,7)").matrix);
        // x = 1·3 + (−0.3)·4 + 5 = 6.8 and y = 0.5·3 + 2·4 + 7 = 16.5.
        assertEquals(6.8, s.start.x, 1e-5);
        assertEquals(16.5, s.start.y, 1e-5);
    }

    @Test
    public void figureBakesGroupTransforms() throws Exception {
        Figure figure = SVGLoader.loadSVG(shapesSVG()).composition().figure();

        // These numbers come from the shapes.svg resource: once its group transforms are applied,
        // the square lies at (8,8) with size 20.
        Rectangle square = figure.polygon("square").bounds();
        assertEquals(8, square.x, 1e-5);
        assertEquals(8, square.y, 1e-5);
        assertEquals(20, square.width, 1e-5);
        assertEquals(20, square.height, 1e-5);

        Rectangle all = figure.bounds();
        assertEquals(8, all.x, 1e-5);
        assertEquals(50, all.width, 1e-5);
        assertEquals(58.5, all.y + all.height, 1e-5);
    }

    @Test
    public void shapesMatchIdsDepthFirstAndNullIdsAsEmpty() {
        Composition composition = new Composition();
        Shape glyph = new Shape();
        Shape stripe = new Shape();
        stripe.id = "stripe-1";
        Shape other = new Shape();
        other.id = "stripe-10";
        Batch batch = new Batch();
        // The root holds a batch containing stripe-1, then a shape with no id, then stripe-10.
        // ".*" matches all three, null id included, and lists stripe-1 first. "stripe-." matches
        // only stripe-1, so the pattern has to cover the whole id and not just a prefix of
        // stripe-10.
        batch.nodes.add(stripe);
        ((Batch) composition.root).nodes.add(batch);
        ((Batch) composition.root).nodes.add(glyph);
        ((Batch) composition.root).nodes.add(other);

        assertEquals(3, composition.shapes(".*").size());
        assertEquals(stripe, composition.shapes(".*").get(0));
        assertEquals(1, composition.shapes("stripe-.").size());
    }
}
