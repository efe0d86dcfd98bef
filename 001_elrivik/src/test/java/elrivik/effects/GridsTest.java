package elrivik.effects;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import elrivik.GLTestContext;
import elrivik.effects.ca.Grid;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;

public class GridsTest {

    @Test
    public void hotPointIsTheCentreOfTheLiveliestNeighbourhood() {
        GLTestContext gl = new GLTestContext(64, 64);
        Grids grids = new Grids(gl.gl3, 1280, 720);
        for (Grid grid : grids.grids) {
            for (Grid.Cell[] row : grid.cells) for (Grid.Cell cell : row) cell.alive = false;
            // A boat, a still life of five cells around the dead cell (21, 11): XX. / X.X / .X.
            int[][] boat = {{20, 10}, {21, 10}, {20, 11}, {22, 11}, {21, 12}};
            for (int[] c : boat) grid.cells[c[1]][c[0]].alive = true;
        }
        grids.draw(Transforms.ortho(0, 1280, 720, 0, -1, 1), Matrix44.Identity, 1.0);
        // Its centre sees 15 live cells over the three grids, a boat cell at most 12.
        assertEquals(21 / 80.0, grids.hotX, 0);
        assertEquals(11 / 45.0, grids.hotY, 0);

        // With no live cell anywhere the frame still draws, and the hot point stays.
        for (Grid grid : grids.grids) {
            for (Grid.Cell[] row : grid.cells) for (Grid.Cell cell : row) cell.alive = false;
        }
        grids.draw(Transforms.ortho(0, 1280, 720, 0, -1, 1), Matrix44.Identity, 1.0);
        assertEquals(21 / 80.0, grids.hotX, 0);
        gl.destroy();
    }
}
