/*
 * Checks that FBOManager returns the same FBO for the same size and format, whether asked by
 * numbers or by an FBOIndex, and a new one when width and height are swapped.
 */
package net.caltebex.rndr.fbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.media.opengl.GL;

import net.caltebex.rndr.GLTest;

import org.junit.Test;

public class FBOManagerTest {

    @Test
    public void sameSizeGivesTheSameFBO() {
        GL gl = GLTest.gl2(4, 4);
        FBO fbo = FBOManager.get(gl, 32, 16, 0);
        assertSame(fbo, FBOManager.get(gl, new FBOIndex(32, 16, 0)));
        FBO other = FBOManager.get(gl, 16, 32, 0);
        assertNotSame(fbo, other);
        // Width 16 shows the swapped request was not mixed up with the first.
        assertEquals(16, other.width());
    }
}
