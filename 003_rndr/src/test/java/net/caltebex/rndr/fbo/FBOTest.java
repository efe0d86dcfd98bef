/*
 * Checks that an FBO of the sized GL_RGBA8 format reads back its cleared colour without a GL
 * error, and that an FBO no longer referenced has its texture name deleted once it is collected.
 */
package net.caltebex.rndr.fbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jogamp.common.nio.Buffers;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

import net.caltebex.rndr.GLTest;

import org.junit.Test;

public class FBOTest {

    @Test
    public void readPixelsOfASizedFormat() {
        GL2 gl = GLTest.gl2(4, 4);
        FBO fbo = new FBO(gl, 4, 4, GL.GL_RGBA8);
        fbo.bindTarget();
        gl.glClearColor(0, 0, 1, 1);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);
        fbo.unbindTarget();

        // 4 by 4 pixels at 4 bytes each.
        ByteBuffer pixels = Buffers.newDirectByteBuffer(4 * 4 * 4);
        fbo.readPixels(pixels);
        assertEquals(GL.GL_NO_ERROR, gl.glGetError());
        // Byte 2 is the blue of the first pixel; masking with 0xff reads it as 255 instead of the
        // signed -1.
        assertEquals(255, pixels.get(2) & 0xff);
    }

    @Test
    public void collectedFBOFreesItsNames() {
        GL2 gl = GLTest.gl2(4, 4);
        // Only the texture name is kept, so the FBO itself is unreachable at once.
        int texture = new FBO(gl, 4, 4, 0).texture;
        // the finalizer thread needs the context, so this thread lets go of it while it collects
        for (int i = 0; i < 10 && gl.glIsTexture(texture); i++) {
            gl.getContext().release();
            System.gc();
            System.runFinalization();
            gl.getContext().makeCurrent();
        }
        assertFalse(gl.glIsTexture(texture));
    }
}
