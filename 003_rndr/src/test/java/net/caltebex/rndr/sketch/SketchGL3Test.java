/*
 * Checks that SketchGL3.run builds the sketch's drawer at the width and height of the
 * Configuration it is given. The test polls the drawer field every 100 ms for up to a minute,
 * since the drawer may be set on another thread after run returns.
 */
package net.caltebex.rndr.sketch;

import static org.junit.Assert.assertEquals;

import net.caltebex.rndr.Configuration;

import org.junit.Test;

public class SketchGL3Test {

    @Test
    public void runBuildsTheDrawerAtTheSizeOfTheGivenConfiguration() throws Exception {
        SketchGL3 sketch = new SketchGL3();
        Configuration configuration = new Configuration();
        configuration.width = 320;
        configuration.height = 200;
        SketchGL3.run(sketch, configuration);
        long until = System.currentTimeMillis() + 60000;
        while (sketch.drawer == null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertEquals(320, sketch.drawer.width, 0);
        assertEquals(200, sketch.drawer.height, 0);
    }
}
