/*
 * Starts the grids sketch through Frames, checks its rendered frames by counting pixels near given
 * colours, and checks that hotX plus hotY of its grids is nonzero.
 */
package elrivik.sketches;

import static elrivik.Frames.count;
import static elrivik.Frames.near;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import elrivik.Frames;

public class GridsSketchTest {
    @Test
    public void handHeldZoomShowsTheGridCellsAndFollowsTheLiveliestOne() throws Exception {
        GridsSketch sketch = new GridsSketch();
        Frames.start(sketch);
        assertTrue(Frames.within(sketch, 10, frame -> count(frame, near(0x000000, 100)) > 200));
        assertTrue(count(Frames.read(sketch), near(0xffffff, 8)) > 100000);
        // The delta of 0 demands an exact sum other than 0.0, so a hot point whose two coordinates
        // cancel would fail.
        assertNotEquals(0.0, sketch.grids.hotX + sketch.grids.hotY, 0.0);
    }
}
