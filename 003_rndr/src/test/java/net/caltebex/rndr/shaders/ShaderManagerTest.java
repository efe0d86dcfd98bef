/*
 * Checks that ShaderManager caches programs by their vertex and fragment path pair. Equal paths
 * passed as new String objects give the same Shader, so the key compares string contents rather
 * than identity. A different pair gives a different Shader.
 */
package net.caltebex.rndr.shaders;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import javax.media.opengl.GL;

import net.caltebex.rndr.GLTest;

import org.junit.Test;

public class ShaderManagerTest {

    @Test
    public void samePathsGiveTheCachedShader() {
        GL gl = GLTest.gl2(4, 4);
        Shader shader = ShaderManager.shader(gl, "/shaders/smoothfan.vert", "/shaders/smoothfan.frag");
        assertSame(shader, ShaderManager.shader(gl, new String("/shaders/smoothfan.vert"), new String("/shaders/smoothfan.frag")));
        assertNotSame(shader, ShaderManager.shader(gl, "/shaders/smoothline.vert", "/shaders/smoothline.frag"));
    }
}
