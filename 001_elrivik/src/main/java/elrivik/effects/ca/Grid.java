/*
 * Runs a life-like cellular automaton on a width×height grid in which each cell also carries a
 * direction from 0 to 15 and an animated fill value. The constructor seeds cells at a random
 * density. Each update counts the eight neighbours of every cell and finds the most common
 * direction among the live ones. At most once every 200 ms it then applies survival on 2 or 3
 * neighbours, birth on 3, and rare random births, with born cells taking the majority direction.
 * populate and die start fill animations towards 1 or 0, and update advances every cell's
 * animation on each call.
 */
package elrivik.effects.ca;

import framer.Animatable;
import framer.Easing;

public class Grid {

    /**
     * alive is the logical state used by the rules; fill is changed only through named "fill"
     * animations, so it can lag behind alive.
     */
    public static class Cell extends Animatable {
        double fill = 0;
        public boolean alive;

        double x;
        double y;
        /**
         * Math.random() is below 1, so this is 0 to 15, a valid index into the 16-slot
         * directionCounts in update.
         */
        int dir = (int)(Math.random() * 16);

        /**
         * Stages "alive" and animates fill to 1.0; when animated it waits 0 to 40 ms and runs 500
         * to 660 ms with CubicInOut, otherwise the duration is 0. dir is re-randomised, so callers
         * that want a specific direction must set it afterwards.
         */
        public void populate(boolean animate) {
            alive = true;
            dir = (int)(Math.random() * 16);

            if(animate) {
                cancel().stage("alive").delay( (long)( Math.random() * 40) ).animate("fill", 1.0, (long)( 500 + 160 * Math.random()), Easing.CubicInOut) ;
            }
            else {
                cancel().stage("alive").animate("fill", 1.0, 0);
            }
        }

        /**
         * Mirrors populate but animates fill to 0.0 over a slower 700 to 1160 ms and leaves dir
         * unchanged.
         */
        public void die(boolean animate) {
            alive = false;
            if(animate) {
                cancel().stage("dead").delay( (long)( Math.random() * 40) ).animate("fill", 0.0, (long)( 700 + 460 * Math.random()), Easing.CubicInOut) ;
            }
            else {
                cancel().stage("dead").animate("fill", 0.0, 0);

            }
        }
    }

    public Cell[][] cells;
    int width;
    int height;
    /**
     * With -1, the first update sees dt equal to the clock plus 1, far above 200, so the first
     * call always steps the rules.
     */
    long lastUpdate = -1;
    public boolean useAnimations = false;

    public Grid(int width, int height) {
        this.width = width;
        this.height = height;

        cells = new Cell[height][width];
        
        initializeCells();
    }

    public void initializeCells() {
        // Density is drawn anew per call from [0, 0.25); at 0.1 on a 100×100 grid about 1000 cells
        // start alive.
        double density = Math.random() * 0.25;
        for(int y = 0; y < height; y++) {
            for(int x = 0; x < width; x++) {
                cells[y][x] = new Cell();  
                cells[y][x].updateAnimation();
                if(Math.random() < density) {
                    cells[y][x].populate(useAnimations);
                } else {
                    cells[y][x].alive = false;
                    cells[y][x].stage("dead");
                }
                cells[y][x].x = x;
                cells[y][x].y = y;
                // fill is forced to 0 after the state is set, so every cell starts drawn empty
                // whether alive or not.
                cells[y][x].fill = 0;
            }
        }
    }

    public void update() {
        // Neighbour counts and directions are gathered for the whole grid before any cell changes,
        // so births and deaths in the second pass never affect the counts of the same step.
        int[][] counts = new int[height][width];
        int[][] majorityDirections = new int[height][width];
        for(int y = 0; y < height; y++) {
            for(int x = 0; x < width; x++) {
                counts[y][x] = 0;
            }
        }

        long ct = System.currentTimeMillis();
        long dt = ct - lastUpdate;

        // lastUpdate moves only when a step happens, so rule steps are at least 200 ms apart while
        // animations advance on every call.
        if(dt > 200) {
            lastUpdate = ct;    
        }

        int[] directionCounts = new int[16];

        for(int y = 0; y < height; y++) {
            for(int x = 0; x < width; x++) {
                for(int i = 0; i < directionCounts.length; i++) {
                    directionCounts[i] = 0;
                }
                // No wrap-around: neighbours outside the grid are skipped, so a corner cell can
                // count at most 3 and an edge cell at most 5.
                for(int j = -1; j <= 1; j++) {
                    for(int i = -1; i <= 1; i++) {
                        if(i == 0 && j == 0) {
                            continue;
                        }
                        int v = y + j;
                        int u = x + i;
                        if(u >= 0 && v >= 0 && u < width && v < height && cells[v][u].alive) {
                            counts[y][x]++;
                            directionCounts[cells[v][u].dir]++;
                        }
                    }
                }
                // Because max starts at 0, maxArg stays -1 when no neighbour is alive; the strict
                // > gives ties to the lowest direction, e.g. two live neighbours each on 3 and 7
                // yield 3.
                int max = 0;
                int maxArg = -1;
                for(int i = 0; i < directionCounts.length; i++) {
                    if(directionCounts[i] > max) {
                        max = directionCounts[i];
                        maxArg = i;    
                    }
                }
                majorityDirections[y][x] = maxArg;
            }
        }
        for(int y = 0; y < height; y++) {
            for(int x = 0; x < width; x++) {
                int majorityDirection = majorityDirections[y][x];
                // Cells with no live neighbours get a random direction, and others are swapped for
                // a random one 10% of the time.
                if(majorityDirection == -1) {
                    majorityDirection = (int)(Math.random() * 16);

                } else if(Math.random() < 0.1) {
                    majorityDirection = (int)(Math.random() * 16);
                }
                cells[y][x].updateAnimation(ct);
                if(dt > 200) {
                    
                    int alive = counts[y][x];
                    if(cells[y][x].alive) {
                        // A live cell dies with fewer than 2 or more than 3 live neighbours; a
                        // dead cell is born with exactly 3.
                        if(alive < 2 || alive > 3) {
                            cells[y][x].die(useAnimations);
                        }
                    } else {
                        if(alive == 3) {
                            cells[y][x].populate(useAnimations);
                            // Set after populate because populate overwrites dir with a random
                            // value.
                            cells[y][x].dir = majorityDirection;    
                        } else {
                            // rare spontaneous birth
                            if(Math.random() < 0.001) {
                                // At 0.001 per eligible dead cell per step, a mostly dead 100×100
                                // grid gets about 10 such births per step; dir is again set after
                                // populate so it sticks.
                                cells[y][x].populate(useAnimations);
                                cells[y][x].dir = majorityDirection;
                            }
                        }   
                    }
                }
            }
        }
    }

}
