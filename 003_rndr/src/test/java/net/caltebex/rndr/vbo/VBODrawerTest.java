/*
 * Checks VBODrawer.draw on both profiles. On GL3 the vertex attribute arrays used by the draw must
 * be disabled again afterwards. On GL2 a layout attribute that the shader does not declare must be
 * skipped, and the quad must be drawn exactly once. The GL2 test blends additively, so a repeated
 * draw would change the read-back value.
 */
package net.caltebex.rndr.vbo;

import static org.junit.Assert.assertEquals;

import com.jogamp.common.nio.Buffers;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL3;

import net.caltebex.rndr.GLTest;
import net.caltebex.rndr.fbo.FBO;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;

import org.junit.Test;

public class VBODrawerTest {

    @Test
    public void gl3DrawDisablesTheArraysOfRenamedBuiltInNames() {
        GL3 gl = GLTest.gl3(4, 4);
        Shader shader = Shader.createShader(gl,
                VertexShader.loadFromString(gl, "#version 150\nin vec2 position;\nin vec4 color;\nout vec4 c;\n"
                        + "void main() { c = color; gl_Position = vec4(position, 0.0, 1.0); }\n"),
                FragmentShader.loadFromString(gl, "#version 150\nin vec4 c;\nout vec4 o;\nvoid main() { o = c; }\n"));
        VBOLayout layout = new VBOLayout().color(4).position(2);
        // The data is three vertices of zeroes; only the attribute state after the draw is
        // checked, so the content does not matter.
        VBO vbo = VBO.createStaticVBO(gl, Buffers.newDirectByteBuffer(layout.size() * 3), layout.size() * 3);

        shader.begin();
        VBODrawer.draw(gl, shader, vbo, layout, GL.GL_TRIANGLES, 3);
        shader.end();

        int[] enabled = new int[1];
        for (String name : new String[] { "position", "color" }) {
            // Each attribute slot is looked up through the shader, and 0 means its array is
            // disabled.
            gl.glGetVertexAttribiv(shader.attributeIndex(name), GL3.GL_VERTEX_ATTRIB_ARRAY_ENABLED, enabled, 0);
            assertEquals(name, 0, enabled[0]);
        }
    }

    @Test
    public void gl2DrawRunsOnceAndSkipsAnAttributeTheShaderLacks() {
        GL2 gl = GLTest.gl2(4, 4);
        Shader shader = Shader.createShader(gl,
                VertexShader.loadFromString(gl, "#version 120\nattribute vec2 position;\n"
                        + "void main() { gl_Position = vec4(position, 0.0, 1.0); }\n"),
                FragmentShader.loadFromString(gl, "#version 120\nvoid main() { gl_FragColor = vec4(0.25); }\n"));
        VBOLayout layout = new VBOLayout().attribute("position", 2, GL.GL_FLOAT).attribute("unused", 1, GL.GL_FLOAT);
        // Each vertex holds three floats matching the layout, two for position and one for
        // "unused", which makes the stride 12 bytes.
        float[] quad = { -1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0 };
        ByteBuffer data = Buffers.newDirectByteBuffer(quad.length * 4);
        data.asFloatBuffer().put(quad);
        VBO vbo = VBO.createStaticVBO(gl, data, quad.length * 4);

        FBO fbo = new FBO(gl, 4, 4, 0);
        fbo.bindTarget();
        gl.glClearColor(0, 0, 0, 0);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);
        // added up, so a second draw of the quad would show as 128
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE);
        shader.begin();
        VBODrawer.draw(gl, shader, vbo, layout, GL.GL_TRIANGLE_STRIP, 4);
        shader.end();

        // The draw must leave no GL error even though "unused" has no location in the program.
        assertEquals(GL.GL_NO_ERROR, gl.glGetError());
        // The fragment colour 0.25 reads back as 64 of 255.
        assertEquals(64, GLTest.rgba(gl, 2, 2)[0], 1);
        fbo.unbindTarget();
    }
}
