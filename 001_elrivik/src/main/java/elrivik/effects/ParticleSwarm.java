/*
 * Draws a swarm of tiny textured quads as 60000 GPU instances of one shared two-triangle quad, and
 * leaves all per-particle placement to the particleswarm shaders. The constructor builds the quad
 * once into a static VBO and compiles the shader. draw then uploads the camera matrices and the
 * time, renders every instance additively with depth testing off, and afterwards leaves depth
 * testing on and blending off.
 */
package elrivik.effects;

import java.nio.ByteBuffer;

import javax.media.opengl.GL3;

import net.caltebex.rndr.math.Linear;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.BufferWriter;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class ParticleSwarm {

    GL3 gl3;
    VBO particle;
    VBOLayout layout;
    Shader shader;

    public ParticleSwarm(GL3 gl3) {
        this.gl3 = gl3;
        layout = new VBOLayout().textureCoordinate(2).position(3);

        // Room for exactly six vertices of the layout, which are the two triangles written below;
        // the same count is passed to createStaticVBO.
        ByteBuffer buffer = ByteBuffer.allocateDirect(layout.size() * 6);
        BufferWriter bw = new BufferWriter(buffer);

        double w = 0.01;
        double h = 0.01;
        Vector3 p00 = new Vector3(-w, h, 0);
        Vector3 p10 = new Vector3(w, h, 0);
        Vector3 p11 = new Vector3(w, -h, 0);
        Vector3 p01 = new Vector3(-w, -h, 0);

        Vector2 t00 = new Vector2(0, 0);
        Vector2 t10 = new Vector2(1, 0);
        Vector2 t11 = new Vector2(1, 1);
        Vector2 t01 = new Vector2(0, 1);

        // The quad is 0.02 units on a side around the origin. The two triangles share the p00 and
        // p11 corners, and texture coordinates run from 0 to 1 across the quad.
        bw.write(t00).write(p00).write(t10).write(p10).write(t11).write(p11);
        bw.write(t00).write(p00).write(t01).write(p01).write(t11).write(p11);
        // Moves the buffer position back to zero before the buffer is handed to the VBO.
        buffer.rewind();

        particle = VBO.createStaticVBO(gl3, buffer, layout.size() * 6);
        shader = Shader.createShader(gl3, VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/particleswarm/particleswarm.vert")), FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/particleswarm/particleswarm.frag")));
    }

    public void draw(Matrix44 projection, Matrix44 modelView, double time) {

        gl3.glDisable(GL3.GL_DEPTH_TEST);
        gl3.glEnable(GL3.GL_BLEND);
        // Additive blending weights source and destination by one each, so overlapping particles
        // brighten instead of hiding each other; this is why depth testing is off.
        gl3.glBlendFunc(GL3.GL_ONE, GL3.GL_ONE);

        shader.begin();
        shader.setUniform("modelViewProjectionMatrix", Linear.multiply(projection, modelView).transpose());
        shader.setUniform("projectionMatrix", projection.transpose());
        shader.setUniform("modelViewMatrix", modelView.transpose());
        shader.setUniform("normalMatrix", Transforms.normal(modelView).transpose());
        shader.setUniform1f("time", (float) time);

        particle.bind();

        // No per-instance data is bound, so the instances can only differ through what the shader
        // computes from its uniforms and built-in inputs.
        VBODrawer.drawInstances(gl3, shader, particle, layout, GL3.GL_TRIANGLES, 6, 60000);

        particle.unbind();

        shader.end();
        // The state ends as depth on and blend off, whatever it was before the call.
        gl3.glEnable(GL3.GL_DEPTH_TEST);
        gl3.glDisable(GL3.GL_BLEND);

    }
}
