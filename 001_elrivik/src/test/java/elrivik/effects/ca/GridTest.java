package elrivik.effects.ca;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GridTest {

    /** A 3x3 grid, alive exactly at the given x, y pairs. */
    static Grid grid(int... xy) {
        Grid grid = new Grid(3, 3);
        for (Grid.Cell[] row : grid.cells) for (Grid.Cell cell : row) cell.alive = false;
        for (int i = 0; i < xy.length; i += 2) grid.cells[xy[i + 1]][xy[i]].alive = true;
        return grid;
    }

    // Dead cells may be born spontaneously (chance 0.001), so only cells the rule decides are checked.
    @Test
    public void blinkerTurnsAndCrowdedCellDies() {
        Grid g = grid(0, 1, 1, 1, 2, 1);
        g.update();
        assertFalse(g.cells[1][0].alive || g.cells[1][2].alive); // one neighbour: die
        assertTrue(g.cells[1][1].alive); // two: survives
        assertTrue(g.cells[0][1].alive && g.cells[2][1].alive); // three: born

        g = grid(1, 1, 0, 0, 2, 0, 0, 2, 2, 2);
        g.update();
        assertFalse(g.cells[1][1].alive); // four: dies
    }
}
