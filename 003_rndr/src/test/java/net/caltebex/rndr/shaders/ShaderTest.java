/*
 * Checks Shader against a real GL3 context in three tests. The first sets uniforms of every kind
 * and reads back the drawn colour. The second packs a std140 uniform block with Std140Writer,
 * uploads it as a UBO and reads it in the shader. The third expects a failed compile to throw
 * ShaderException carrying the driver log. Each draw renders a quad into a RenderTarget and
 * samples the result with GLTest.rgba.
 */
package net.caltebex.rndr.shaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jogamp.common.nio.Buffers;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;

import net.caltebex.rndr.GLTest;
import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.fbo.ColorBuffer;
import net.caltebex.rndr.fbo.RenderTarget;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.math.Vector4;
import net.caltebex.rndr.vbo.VAO;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

import org.junit.Test;

public class ShaderTest {

    /**
     * The vertex shader shared by the tests does nothing but transform a 2D position by the matrix
     * uniform.
     */
    static final String VERTEX = "#version 150\n"
            + "uniform mat4 modelViewProjectionMatrix;\n"
            + "in vec2 position;\n"
            + "void main() { gl_Position = modelViewProjectionMatrix * vec4(position, 0.0, 1.0); }\n";

    // every uniform feeds the output, so none is optimised away
    static final String FRAGMENT = "#version 150\n"
            + "uniform vec4 fill; uniform float intensity; uniform vec2 offset; uniform float ds[4];\n"
            + "uniform vec4 colors[2]; uniform vec2 controlPoints[2]; uniform bool pathClosed;\n"
            + "uniform sampler2D image;\n"
            + "out vec4 o_color;\n"
            + "void main() {\n"
            + "  o_color = vec4(fill.r * intensity, offset.y + ds[3], colors[1].b + controlPoints[1].x,\n"
            + "      pathClosed ? texture(image, vec2(0.5)).r : 0.0);\n"
            + "}\n";

    @Test
    public void drawsWithEveryUniformKind() {
        GL3 gl = GLTest.gl3(16, 16);

        // 1x1 texture with red 128 on unit 1
        int[] tex = new int[1];
        // The texture sits on unit 1, so the sampler uniform must be set to 1. Its min filter is
        // GL_NEAREST because the default filter needs mipmaps, and without them the texture would
        // be incomplete and sample black. Unit 0 is made active again afterwards.
        gl.glGenTextures(1, tex, 0);
        gl.glActiveTexture(GL.GL_TEXTURE1);
        gl.glBindTexture(GL.GL_TEXTURE_2D, tex[0]);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, 1, 1, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE,
                ByteBuffer.wrap(new byte[] { (byte) 128, 0, 0, (byte) 255 }));
        gl.glActiveTexture(GL.GL_TEXTURE0);

        Shader shader = Shader.createShader(gl, VertexShader.loadFromString(gl, VERTEX),
                FragmentShader.loadFromString(gl, FRAGMENT));

        // quad over the left half of a 16x16 y-down screen
        float[] quad = { 0, 0, 8, 0, 0, 16, 8, 16 };
        // Each float takes four bytes. asFloatBuffer writes into the same bytes without moving
        // data's position, so the whole buffer is uploaded.
        ByteBuffer data = Buffers.newDirectByteBuffer(quad.length * 4);
        data.asFloatBuffer().put(quad);
        VBOLayout layout = new VBOLayout().position(2);
        VAO vao = VAO.createVAO(gl, VBO.createStaticVBO(gl, data, quad.length * 4), layout, shader);

        RenderTarget rt = RenderTarget.create(gl, 16, 16).attach(ColorBuffer.create(gl, 16, 16));
        rt.unbindTarget();
        rt.bindTarget();
        gl.glClearColor(0, 0, 0, 0);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);

        shader.begin();
        // With ortho(0,16,16,0), pixel (0,0) is the top-left corner, so the quad covers x 0 to 8
        // across the full height.
        shader.setUniform("modelViewProjectionMatrix", Transforms.ortho(0, 16, 16, 0, -1, 1).transpose());
        shader.setUniform("fill", new Color(0.5, 0, 0, 1));
        shader.setUniform1f("intensity", 0.5f);
        shader.setUniform("offset", new Vector2(0, 0.25));
        shader.setUniform("ds", new float[] { 0, 0, 0, 0.25f });
        shader.setUniform("colors", new Vector4[] { new Vector4(), new Vector4(0, 0, 0.5, 0) });
        shader.setUniform("controlPoints", new Vector2[] { new Vector2(), new Vector2(0.25, 0) });
        shader.setUniform("pathClosed", true);
        shader.setUniform1i("image", 1);
        // The program declares no uniform by this name. The test goes on to draw and read back, so
        // this call must not throw.
        shader.setUniform1f("notDeclared", 1);
        VBODrawer.draw(gl, vao, GL.GL_TRIANGLE_STRIP, 4);
        shader.end();

        // x 4 lies inside the quad and x 12 outside it, where every channel must stay cleared to
        // 0.
        int[] inside = GLTest.rgba(gl, 4, 8);
        int[] outside = GLTest.rgba(gl, 12, 8);
        rt.unbindTarget();

        // red = 0.5·0.5 = 0.25 → 64; green = 0.25 + 0.25 = 0.5 → 128; blue = 0.5 + 0.25 = 0.75 →
        // 191. Alpha takes the texture's red of 128 because pathClosed is true. A tolerance of 2
        // absorbs rounding.
        int[] expected = { 64, 128, 191, 128 };
        for (int i = 0; i < 4; i++) {
            assertEquals("channel " + i, expected[i], inside[i], 2);
            assertEquals(0, outside[i]);
        }
    }

    @Test
    public void uniformBlockReadsWhatStd140WriterPacked() {
        GL3 gl = GLTest.gl3(4, 4);
        Shader shader = Shader.createShader(gl, VertexShader.loadFromString(gl, VERTEX), FragmentShader.loadFromString(gl,
                "#version 150\n"
                + "layout(std140) uniform Block { float f; vec3 ps[2]; float g; float ds[2]; };\n"
                + "out vec4 o_color;\n"
                + "void main() { o_color = vec4(f, ps[1].z, g, ds[1]); }\n"));

        // f at 0, ps at 16 and 32, g at 48, ds at 64 and 80
        ByteBuffer block = Buffers.newDirectByteBuffer(96);
        // Values are written in declaration order. The writer must insert the std140 padding
        // itself, which brings the total to 96 bytes.
        new Std140Writer(block).write(0.25f).writeArray(new Vector3[] { new Vector3(0, 0, 0), new Vector3(0, 0, 0.5) })
                .write(0.75f).writeArray(new float[] { 0, 1 });
        // rewind moves the position back to 0 so that the upload reads the block from its start.
        block.rewind();
        UBO ubo = UBO.create(gl, 96).write(block);
        // This connects the shader's Block index to the binding point that BlockBinding assigns to
        // the UBO.
        gl.glUniformBlockBinding(shader.program, gl.glGetUniformBlockIndex(shader.program, "Block"),
                BlockBinding.create(gl, ubo).name());

        float[] quad = { -1, -1, 1, -1, -1, 1, 1, 1 };
        ByteBuffer data = Buffers.newDirectByteBuffer(quad.length * 4);
        data.asFloatBuffer().put(quad);
        VBOLayout layout = new VBOLayout().position(2);
        VAO vao = VAO.createVAO(gl, VBO.createStaticVBO(gl, data, quad.length * 4), layout, shader);
        RenderTarget rt = RenderTarget.create(gl, 4, 4).attach(ColorBuffer.create(gl, 4, 4));
        shader.begin();
        // The quad is already in clip space from -1 to 1, so the identity matrix makes it cover
        // the whole 4×4 target.
        shader.setUniform("modelViewProjectionMatrix", Matrix44.Identity);
        VBODrawer.draw(gl, vao, GL.GL_TRIANGLE_STRIP, 4);
        shader.end();

        // f 0.25 → 64, ps[1].z 0.5 → 128, g 0.75 → 191, ds[1] 1 → 255.
        int[] expected = { 64, 128, 191, 255 };
        int[] drawn = GLTest.rgba(gl, 2, 2);
        rt.unbindTarget();
        for (int i = 0; i < 4; i++) {
            assertEquals("channel " + i, expected[i], drawn[i], 2);
        }
    }

    @Test
    public void compileErrorCarriesLog() {
        GL3 gl = GLTest.gl3(4, 4);
        try {
            // fail() is reached only if loadFromString returns normally. The thrown message must
            // name the undeclared identifier from the compiler log.
            FragmentShader.loadFromString(gl, "#version 150\nout vec4 o;\nvoid main() { o = undeclaredThing; }\n");
            fail();
        } catch (ShaderException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("undeclaredThing"));
        }
    }
}
