/*
 * Draws a quad spanning -1 to 1, coloured by the radialgradient shaders from a radius, a centre
 * offset and an array of gradient colours. A random RGBA noise texture is bound for the shader to
 * sample. The constructor fills and uploads the 256×256 noise image, builds the two-triangle quad
 * and compiles the shaders. draw binds everything, renders six vertices with alpha blending and
 * then unbinds.
 */
package elrivik.effects;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.image.Image;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector4;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.BufferWriter;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class RadialGradient {
    Shader shader;
    VBO quad;
    VBOLayout layout;
    Image image;
    GL3 gl3;

    public RadialGradient(GL3 gl3) {
        // Every texel gets independent random red, green, blue and alpha values in [0, 1).
        image = Image.drawable(gl3, 256, 256);
        for(int y = 0; y < image.height; y++) {
            for(int x = 0; x < image.width; x++) {
                image.write(x,y, new Color(Math.random(), Math.random(), Math.random(), Math.random()));
            }
        }
        // The upload happens after all texels are written, so the texture holds the full noise
        // pattern.
        image.upload();

        this.gl3 = gl3;

        layout = new VBOLayout().textureCoordinate(2).position(2);
        ByteBuffer bb = ByteBuffer.allocateDirect(layout.size() * 6);

        Vector2 uv00 = new Vector2(0,0);
        Vector2 uv10 = new Vector2(1,0);
        Vector2 uv11 = new Vector2(1,1);
        Vector2 uv01 = new Vector2(0,1);
        Vector2 p00 = new Vector2(-1,-1);
        Vector2 p10 = new Vector2(1,-1);
        Vector2 p11 = new Vector2(1,1);
        Vector2 p01 = new Vector2(-1,1);

        BufferWriter bw = new BufferWriter(bb);

        // The two triangles share the p00/p11 diagonal, and the texture coordinates map the quad's
        // corners onto the 0 to 1 range.
        bw.write(uv00).write(p00).write(uv01).write(p01).write(uv11).write(p11);
        bw.write(uv11).write(p11).write(uv10).write(p10).write(uv00).write(p00);
        bb.rewind();
        quad = VBO.createStaticVBO(gl3, bb, bb.remaining());

        shader = Shader.createShader(gl3,
                VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/radialgradient/radialgradient.vert")),
                FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/radialgradient/radialgradient.frag")));

    }

    public void draw(Matrix44 projection, Matrix44 modelView, double radius, double x, double y, Vector4[] gradient) {

        gl3.glEnable(GL.GL_BLEND);

        gl3.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

        shader.begin();

        image.texture.bind(gl3);

        // Wrap settings apply to the texture bound just above, so they must come after the bind.
        // REPEAT makes coordinates outside 0 to 1 tile the noise.
        gl3.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_REPEAT);
        gl3.glTexParameteri (GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_REPEAT);

        shader.setUniform("modelViewProjectionMatrix", projection.multiply(modelView).transpose());
        shader.setUniform1f("radius", (float) radius);
        shader.setUniform("colors", gradient);
        // Four fixed stop distances are sent together with the colour array.
        shader.setUniform("ds", new float[]{0.0f, 0.5f, 0.7f, 1.0f });
        shader.setUniform("offset", new Vector2(x,y));

        quad.bind();
        VBODrawer.draw(gl3, shader, quad, layout, GL3.GL_TRIANGLES, 6);
        quad.unbind();

        // Leaves no 2D texture bound for the next effect; blending is also switched off, whatever
        // it was before.
        gl3.glBindTexture(GL.GL_TEXTURE_2D, 0);
        shader.end();

        gl3.glDisable(GL.GL_BLEND);

    }
}
