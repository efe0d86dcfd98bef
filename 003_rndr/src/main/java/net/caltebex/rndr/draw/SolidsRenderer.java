/*
 * Builds a unit-cube vertex buffer and a flat-fill shader once in the constructor, then draws that
 * cube scaled and translated for each solid call. The constructor needs a current GL3 context and
 * the solid.vert and solid.frag classpath resources; solid reuses the same shader and VAO on every
 * call and binds and unbinds the shader around one draw of 36 vertices.
 */
package net.caltebex.rndr.draw;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;

import net.caltebex.rndr.RNDRException;
import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transform;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.VAO;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

/**
 * Draws named solids in a flat fill color. The only solid is "box".
 */
public class SolidsRenderer {

    /**
     * The six faces of the unit cube from (0,0,0) to (1,1,1), counter-clockwise seen from outside.
     * Corner bits: 1 is x, 2 is y and 4 is z.
     */
    private static final int[][] FACES = {
            { 0, 2, 3, 1 }, { 4, 5, 7, 6 }, { 0, 1, 5, 4 }, { 2, 6, 7, 3 }, { 0, 4, 6, 2 }, { 1, 3, 7, 5 }
    };

    private final Shader shader;
    private final VAO boxVAO;

    public SolidsRenderer(GL3 gl3) {
        shader = Shader.createShader(gl3,
                VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/gl3/solid.vert")),
                FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/gl3/solid.frag")));

        VBOLayout layout = new VBOLayout().position(3);
        // Six faces of two triangles of three corners make 36 vertices, and layout.size() is the
        // byte stride of one three-float position.
        ByteBuffer buffer = ByteBuffer.allocateDirect(36 * layout.size()).order(ByteOrder.nativeOrder());
        for (int[] face : FACES) {
            // Each quad a, b, c, d becomes triangles a, b, c and a, c, d, which keeps the quad's
            // winding.
            for (int corner : new int[] { face[0], face[1], face[2], face[0], face[2], face[3] }) {
                // The corner's bits give its coordinates: corner 6, binary 110, becomes (0, 1, 1).
                buffer.putFloat(corner & 1).putFloat((corner >> 1) & 1).putFloat((corner >> 2) & 1);
            }
        }
        // The puts leave the position at the end, so it is reset before the buffer is handed on.
        buffer.rewind();
        VBO boxVBO = VBO.createStaticVBO(gl3, buffer, buffer.capacity());
        boxVAO = VAO.createVAO(gl3, boxVBO, layout, shader);
    }

    /**
     * Draws the solid spanning position to position + size in model-view space.
     */
    public void solid(GL3 gl3, Matrix44 projection, Matrix44 modelView, Color fill, String name, Vector3 position, Vector3 size) {
        // The literal's equals is called, so a null name throws this exception too rather than a
        // NullPointerException.
        if (!"box".equals(name)) {
            throw new RNDRException("unknown solid: " + name);
        }
        // The unit cube is scaled by size and moved to position inside modelView, so it spans
        // position to position plus size.
        Matrix44 model = new Transform(modelView).translate(position.x, position.y, position.z)
                .scale(size.x, size.y, size.z).matrix;
        shader.begin();
        shader.setUniform("modelViewProjectionMatrix", projection.multiply(model).transpose());
        shader.setUniform("fill", fill);
        VBODrawer.draw(gl3, boxVAO, GL.GL_TRIANGLES, 36);
        shader.end();
    }
}
