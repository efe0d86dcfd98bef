/*
 * Checks that MotionBlur spreads a bright spot vertically only. A 2×8 white dot is cleared through
 * a scissor rectangle into the middle of a black 64×64 FBO, and the FBO is blurred into a second
 * one. The red channel is then sampled at the centre, 12 px below and above, and 8 px to the side.
 */
package net.caltebex.rndr.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

import net.caltebex.rndr.GLTest;
import net.caltebex.rndr.fbo.FBO;

import org.junit.Test;

public class MotionBlurTest {

    @Test
    public void smearsADotVertically() {
        GL2 gl = GLTest.gl2(64, 64);
        FBO input = new FBO(gl, 64, 64, 0);
        FBO target = new FBO(gl, 64, 64, 0);
        // a white dot 2 wide and 8 high in the middle
        input.bindTarget();
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);
        gl.glEnable(GL.GL_SCISSOR_TEST);
        // The scissor limits the white clear to x 31–32 and y 28–35. Disabling it afterwards keeps
        // later clears full-frame.
        gl.glScissor(31, 28, 2, 8);
        gl.glClearColor(1, 1, 1, 1);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);
        gl.glDisable(GL.GL_SCISSOR_TEST);
        input.unbindTarget();

        new MotionBlur(gl, 64, 64).render(gl, input, target);

        target.bindTarget();
        int centre = GLTest.rgba(gl, 31, 32)[0];
        int below = GLTest.rgba(gl, 31, 20)[0];
        int above = GLTest.rgba(gl, 31, 44)[0];
        int beside = GLTest.rgba(gl, 40, 32)[0];
        target.unbindTarget();
        // A centre below 200 shows brightness left the dot. Non-zero values below and above show
        // it moved vertically, and an exact zero beside shows no horizontal spread.
        assertTrue(centre < 200);
        assertTrue(below > 20);
        assertTrue(above > 20);
        assertEquals(0, beside);
    }
}
