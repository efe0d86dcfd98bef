/*
 * Randomizes the cuts six times, alternating fixed and random vertical offsets, and after each
 * animation has ended checks that the cuts tile the width from x 0 with no gaps or overlaps.
 */
package elrivik.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import elrivik.GLTestContext;

public class CutterTest {

    @Test
    public void randomizedStripsStayEdgeToEdgeAndSampleInsideTheImage() {
        GLTestContext gl = new GLTestContext(64, 64);
        Cutter cutter = new Cutter(gl.gl3, 1280, 720);
        long t = System.currentTimeMillis();
        for (int round = 0; round < 6; round++) {
            boolean randomYoffs = round % 2 == 1;
            // Taken before randomizing, so each cut's yoff change can be measured.
            double[] yoffs = cutter.cuts.stream().mapToDouble(c -> c.yoff).toArray();
            cutter.randomizeCuts(randomYoffs);
            t += 2000; // past every animation's end
            double x = 0;
            for (int i = 0; i < yoffs.length; i++) {
                Cutter.Cut cut = cutter.cuts.get(i);
                cut.updateAnimation(t);
                assertEquals(x, cut.x, 1e-9);
                assertTrue(cut.width >= 0 && cut.sourceX >= 0 && cut.sourceX <= cut.x);
                double dy = Math.abs(cut.yoff - yoffs[i]);
                // Odd rounds may move yoff by at most 0.25; even rounds must leave it exactly as
                // it was.
                assertTrue(randomYoffs ? dy <= 0.25 : dy == 0);
                x = cut.x + cut.width;
            }
        }
        gl.destroy();
    }
}
