package net.caltebex.rndr.vbo;

import javax.media.opengl.GL3;

import net.caltebex.rndr.shaders.Shader;

/**
 * Vertex array object recording a VBO's attribute setup for a shader.
 */
public class VAO {
    private final GL3 gl3;
    public final int vao;

    private VAO(GL3 gl3, int vao) {
        this.gl3 = gl3;
        this.vao = vao;
    }

    public static VAO createVAO(GL3 gl3, VBO vbo, VBOLayout layout, Shader shader) {
        int[] ids = new int[1];
        gl3.glGenVertexArrays(1, ids, 0);
        VAO vao = new VAO(gl3, ids[0]);
        vao.bind();
        vbo.bind();
        VBODrawer.setupLayoutGL3(gl3, layout, shader);
        vao.unbind();
        return vao;
    }

    public void bind() {
        gl3.glBindVertexArray(vao);
    }

    /**
     * Binds the context's default vertex array again, which the draws that bring no VAO of their
     * own need on a core profile.
     */
    public void unbind() {
        gl3.glBindVertexArray(gl3.getContext().getDefaultVAO());
    }
}
