/*
 * Filters a colour buffer in two passes over a pixel-sized quad with one shader, changing only
 * blurDirection, a one-texel step along x and then along y. The first pass reads the buffer given
 * to draw and renders into an internal render target. The second pass reads that target's colour
 * buffer and renders into whatever framebuffer is bound after the target is released.
 */
package elrivik.post;

import java.nio.ByteBuffer;

import javax.media.opengl.GL3;

import net.caltebex.rndr.fbo.ColorBuffer;
import net.caltebex.rndr.fbo.RenderTarget;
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

public class Blur {
    VBO quad;
    VBOLayout layout;
    Shader shader;
    GL3 gl3;
    /**
     * Backing store of the internal target; distinct from the colors parameter of draw, which
     * shadows it there.
     */
    ColorBuffer colors;
    int width;
    RenderTarget target;
    
    int height;
    public Blur(GL3 gl3, int width, int height) {
        this.width = width;
        this.height = height;
        
        double w = width;
        double h = height;
        
        layout = new VBOLayout().textureCoordinate(2).position(3);
        
        target = RenderTarget.create(gl3, width, height);
        colors = ColorBuffer.create(gl3, width, height);
        
        // Unbinding right after attaching leaves the constructor without the new target bound.
        target.attach(colors).unbindTarget();
        
        shader = Shader.createShader(gl3,
            VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/blur/blur.vert")),
            FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/blur/blur.frag")));
            
        ByteBuffer bb = ByteBuffer.allocateDirect(6 * layout.size());
        BufferWriter bw = new BufferWriter(bb);
        
        // The quad spans 0..width by 0..height in pixels, the same range as the ortho matrix built
        // in draw.
        Vector3 p00 = new Vector3(0, 0, 0);
        Vector3 p10 = new Vector3(w, 0, 0);
        Vector3 p11 = new Vector3(w, h, 0);
        Vector3 p01 = new Vector3(0, h, 0);
        
        Vector2 t00 = new Vector2(0, 0);
        Vector2 t10 = new Vector2(1, 0);
        Vector2 t11 = new Vector2(1, 1);
        Vector2 t01 = new Vector2(0, 1);
        
        // Triangles (p11, p10, p00) and (p00, p01, p11).
        bw.write(t11).write(p11).write(t10).write(p10).write(t00).write(p00).write(t00).write(p00).write(t01).write(p01).write(t11).write(p11);
        
        
        bb.rewind();
        quad = VBO.createStaticVBO(gl3, bb, bb.remaining());
        
        this.gl3 = gl3;
    }
    
    public void draw(Matrix44 projection, ColorBuffer colors, double time) {
        colors.bindTexture(gl3);
        
        quad.bind();
        shader.begin();
        
        // horizontal pass into the intermediate target
        target.bindTarget();
        
        gl3.glClearColor(0, 0, 0, 0);
        gl3.glClear(GL3.GL_COLOR_BUFFER_BIT);
        
        Matrix44 ortho = Transforms.ortho(0, width, height, 0, -1, 1);
        
        // Step is one texel of the input, e.g. 1/1280 = 0.00078125 for a 1280-wide buffer.
        shader.setUniform("blurDirection", new Vector2(1.0/colors.width, 0));
        shader.setUniform("modelViewProjectionMatrix", ortho.transpose());
        VBODrawer.draw(gl3, shader, quad, layout, GL3.GL_TRIANGLES, 6);
        
        // Releasing the target here makes the second pass draw outside the internal buffer.
        target.unbindTarget();
        
        
        // vertical pass from the intermediate target
        this.colors.bindTexture(gl3);
        // colors here is still the parameter, so the vertical step uses the input's height, not
        // that of the internal buffer.
        shader.setUniform("blurDirection", new Vector2(0, 1.0/colors.height));
            shader.setUniform("modelViewProjectionMatrix", ortho.transpose());
            VBODrawer.draw(gl3, shader, quad, layout, GL3.GL_TRIANGLES, 6);
        
        quad.unbind();
        shader.end();
        
        // Clears the 2D texture binding left by the second pass.
        gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);
        
        
        
    }
}
