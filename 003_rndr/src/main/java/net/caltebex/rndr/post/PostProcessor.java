/*
 * Base post-processing step: render activates the shader in the public field and points its
 * "texture" sampler at unit 0. It then draws the input FBO's texture over a quad from -1 to 1 with
 * texture coordinates 0 to 1.
 */
package net.caltebex.rndr.post;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

import net.caltebex.rndr.fbo.FBO;
import net.caltebex.rndr.shaders.Shader;

public class PostProcessor {

    public Shader shader;

    public void render(GL gl, FBO fbo, FBO target) {
        GL2 gl2 = gl.getGL2();
        // The shader field must be set first; if it is null, this call throws a
        // NullPointerException.
        shader.begin();
        shader.setUniform1i("texture" , 0);
        // The target argument is not used here, so the quad lands in whatever framebuffer is
        // currently bound.
        drawFBO(gl2, fbo);
        gl2.glBindTexture(GL.GL_TEXTURE_2D, 0);
        shader.end();
        fbo.unbindTexture();
    }

    private void drawFBO(GL2 gl2, FBO fbo) {
        float u0 = 0f;
        float u1 = 1f;
        float v0 = 0f;
        float v1 = 1f;

        fbo.bindTexture();
        gl2.glEnable(GL.GL_TEXTURE_2D);

        gl2.glBegin(GL2.GL_QUADS);
        gl2.glColor4d(1, 1, 1, 1);
        gl2.glTexCoord2f(u0, v0);
        gl2.glVertex2f(-1, -1);
        gl2.glTexCoord2f(u1, v0);
        gl2.glVertex2f(1, -1);
        gl2.glTexCoord2f(u1, v1);
        gl2.glVertex2f(1, 1);
        gl2.glTexCoord2f(u0, v1);
        gl2.glVertex2f(-1, 1);
        gl2.glEnd();
        gl2.glDisable(GL.GL_TEXTURE_2D);
    }
}
