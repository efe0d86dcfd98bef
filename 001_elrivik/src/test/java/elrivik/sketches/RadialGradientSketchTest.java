/*
 * Starts the radial gradient sketch and waits, through Frames.within, for a frame whose pixel
 * counts pass three colour tests.
 */
package elrivik.sketches;

import static elrivik.Frames.count;
import static elrivik.Frames.near;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import elrivik.Frames;

public class RadialGradientSketchTest {
    @Test
    public void gradientBloomsThroughTheCutterOnTheLightBackground() throws Exception {
        RadialGradientSketch sketch = new RadialGradientSketch();
        Frames.start(sketch);
        assertTrue(Frames.within(sketch, 10, frame -> count(frame, near(0xd1dddd, 3)) > 100000
                && count(frame, c -> (c & 0xff) > (c >> 16 & 0xff) + 80) > 1000
                && count(frame, c -> (c >> 16 & 0xff) > 2 * (c >> 8 & 0xff) + 10) > 1000));
    }
}
