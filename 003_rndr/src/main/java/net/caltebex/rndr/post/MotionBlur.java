/*
 * Blurs an input FBO along a single screen direction by running the motion-blur fragment shader
 * over a textured quad several times. The constructor compiles the shared shader and allocates two
 * scratch FBOs. render then alternates between those FBOs, reading the caller's input on the first
 * pass and writing the caller's target on the last. Each pass gets a blur step of one texel
 * vertically, scaled by radius, and window is passed to the shader unchanged.
 */
package net.caltebex.rndr.post;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

import net.caltebex.rndr.fbo.FBO;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;

public class MotionBlur extends PostProcessor {

    /**
     * Static, so the first instance constructed compiles the program and every later instance
     * reuses it.
     */
    static Shader blurShader = null;
    public double radius = 1.0;

    public int window = 15;
    public int passes = 2;

    FBO[] tempFBOs;

    public MotionBlur(GL gl, int width, int height) {
        VertexShader vert = VertexShader.load(gl, Grayscale.class.getResourceAsStream("/shaders/post_common.vert"));
        if (blurShader == null) {
            blurShader = Shader.createShader(gl, vert, FragmentShader.load(gl, Hipstergraph.class.getResourceAsStream("/shaders/post_motionblur.frag")));
        }

        // Two scratch buffers suffice because each pass reads one and writes the other; they take
        // the constructor's size, while the texel step comes from the input's size.
        tempFBOs = new FBO[2];
        for (int i = 0; i < 2; i++) {
            tempFBOs[i] = new FBO(gl, width, height, 0);
        }

    }

    public void render(GL gl, FBO input, FBO target) {
        GL2 gl2 = gl.getGL2();

        gl2.glDisable(GL.GL_DEPTH_TEST);

        float u0 = 0f;
        float v0 = 0f;
        float u1 = 1f;
        float v1 = 1f;

        // One direction only: zero horizontally and minus one texel vertically, in the input's
        // texture coordinates.
        float[][] blurDirections = new float[][] {
                {0 / (float)input.width, -1  / (float)input.height()}
        };

        blurShader.begin();

        blurShader.setUniform1i("texture", 0);

        blurShader.setUniform1i("window", window);

        gl2.glEnable(GL.GL_TEXTURE_2D);

            // ping-pong between the two temporary FBOs; the last pass renders into target
            for (int i = 0; i < passes*2; i++) {


                FBO passInput = null;
                FBO passTarget = null;

                // With passes = 2 the loop runs four times: input to temp[1], temp[1] to temp[0],
                // temp[0] to temp[1], then temp[1] to target, so each pass reads what the previous
                // one wrote; passes = 0 draws nothing.
                if (i==0){
                    passInput = input;
                } else {
                    passInput = tempFBOs[i%2];
                }

                if (i==passes*2-1) {
                    passTarget = target;
                } else {
                    passTarget = tempFBOs[(i+1)%2];
                }

                passInput.bindTexture();

                // Samples outside the texture return the opaque black border colour set below, so
                // texels near the edge blend in black instead of repeating the edge.
                gl2.glTexParameteri(GL.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_S, GL2.GL_CLAMP_TO_BORDER);
                gl2.glTexParameteri(GL.GL_TEXTURE_2D, GL2.GL_TEXTURE_WRAP_T, GL2.GL_CLAMP_TO_BORDER);

                float[] borderColor = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
                gl2.glTexParameterfv(GL.GL_TEXTURE_2D, GL2.GL_TEXTURE_BORDER_COLOR, borderColor, 0);

                // A null target is only possible on the last pass and leaves the current
                // framebuffer bound, so the final pass draws wherever rendering was already going.
                if (passTarget != null) {
                    passTarget.bindTarget();
                }


                int dirs = 1;
                // With one direction, i % dirs is always 0. For radius 2 and an input 720 pixels
                // high the uniform becomes (0, -2/720), about (0, -0.00278).
                blurShader.setUniform2f("blurDirection", (float) radius * blurDirections[i % dirs][0], (float) radius * blurDirections[i % dirs][1]);


                gl2.glBegin(GL2.GL_QUADS);
                gl2.glColor4d(1, 1, 1, 1);
                gl2.glMultiTexCoord2f(GL.GL_TEXTURE0, u0, v0);
                gl2.glVertex2f(-1, -1);

                gl2.glMultiTexCoord2f(GL.GL_TEXTURE0, u1, v0);
                gl2.glVertex2f(1, -1);
                gl2.glMultiTexCoord2f(GL.GL_TEXTURE0, u1, v1);
                gl2.glVertex2f(1, 1);
                gl2.glMultiTexCoord2f(GL.GL_TEXTURE0, u0, v1);
                gl2.glVertex2f(-1, 1);
                gl2.glEnd();


                passInput.unbindTexture();
                if (passTarget != null) {
                    passTarget.unbindTarget();
                }

            }

        blurShader.end();
    }
}
