/*
 * Renders a colour buffer in two passes, reading a matching position buffer and a fixed per-pixel
 * random noise texture. The first pass uses the diagonal step (1/width, -1/height) and renders
 * into an internal RGB32F target. The second pass reads that result on unit 0 in place of the
 * colours, uses the other diagonal (1/width, 1/height), and draws through a VAO into the current
 * framebuffer. Depth test and depth writes are switched off by draw and are not switched back
 * here.
 */
package elrivik.post;

import java.nio.ByteBuffer;

import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.fbo.ColorBuffer;
import net.caltebex.rndr.fbo.RenderTarget;
import net.caltebex.rndr.image.Image;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.BufferWriter;
import net.caltebex.rndr.vbo.VAO;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class DOF {
    Shader shader;
    VBO quad;
    VAO quadVAO;
    VBOLayout layout;
    RenderTarget intermediate;
    ColorBuffer intermediateColors;
    
    /**
     * Noise in all four channels, including alpha, generated once at construction.
     */
    Image image;
    
    int width;
    int height;
    GL3 gl3;
    
    public DOF(GL3 gl3, int width, int height) {
        this.width = width;
        this.height = height;
        this.gl3 = gl3;
        
        this.image = Image.drawable(gl3, width, height);
        
        // random noise texture
        for(int y = 0; y < height; y++) {
            for(int x = 0; x < width; x++) {
                image.write(x, y, new Color(Math.random(), Math.random(), Math.random(), Math.random()));
            }
        }
        // Called once after all pixels are written.
        image.upload();
        
        intermediate = RenderTarget.create(gl3, width, height);
        
        // Three float channels, no alpha.
        intermediateColors = ColorBuffer.create(gl3, width, height, GL3.GL_RGB32F);
        intermediate.attach(intermediateColors).unbindTarget();
        
        shader = Shader.createShader(gl3,
            VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/dof/dof.vert")),
            FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/dof/dof.frag")));
            
            
        layout = new VBOLayout().textureCoordinate(2).position(3);
        
        ByteBuffer buffer = ByteBuffer.allocateDirect(layout.size() * 6);
        
        BufferWriter bw = new BufferWriter(buffer);
        
        
        double w = width;
        double h = height;
        
        Vector3 p00 = new Vector3(0, 0, 0);
        Vector3 p10 = new Vector3(w, 0, 0);
        Vector3 p11 = new Vector3(w, h, 0);
        Vector3 p01 = new Vector3(0, h, 0);
        
        // v is flipped so the bottom edge samples v = 1.
        Vector2 t00 = new Vector2(0, 1);
        Vector2 t10 = new Vector2(1, 1);
        Vector2 t11 = new Vector2(1, 0);
        Vector2 t01 = new Vector2(0, 0);
        
        bw.write(t11).write(p11).write(t10).write(p10).write(t00).write(p00).write(t00).write(p00).write(t01).write(p01).write(t11).write(p11);
        
        buffer.rewind();
        quad = VBO.createStaticVBO(gl3, buffer, layout.size() * 6);
        
        // Built for the second draw; the first draw goes through the VBO and layout directly.
        quadVAO = VAO.createVAO(gl3, quad, layout, shader);
    }
    
    
    /**
     * ortho must map the pixel range 0..width by 0..height, since the quad is built in pixels.
     */
    public void draw(Matrix44 ortho, ColorBuffer colors, ColorBuffer positions) {
        
        gl3.glDisable(GL3.GL_DEPTH_TEST);
        gl3.glDepthMask(false);
        
        shader.begin();
        
        shader.setUniform("modelViewProjectionMatrix", ortho.transpose());
        gl3.glActiveTexture(GL3.GL_TEXTURE0);
        colors.bindTexture(gl3);
        gl3.glActiveTexture(GL3.GL_TEXTURE0 + 1);
        positions.bindTexture(gl3);
        gl3.glActiveTexture(GL3.GL_TEXTURE0 + 2);
        
        image.texture.bind(gl3);
        
        intermediate.bindTarget();
        // Uniforms belong to the shader, not to the target, so setting them after binding the
        // target is fine.
        shader.setUniform("blurDirection", new Vector2(1.0/width, -1.0/height));
        shader.setUniform1i("colors", 0);
        shader.setUniform1i("positions", 1);
        shader.setUniform1i("noise", 2);
        
        VBODrawer.draw(gl3, shader, quad, layout, GL3.GL_TRIANGLES, 6);
        
        intermediate.unbindTarget();
        
        
        gl3.glActiveTexture(GL3.GL_TEXTURE0);
        colors.bindTexture(gl3);
        
        // Unit 0 is active, so this replaces colors there: the "colors" sampler now reads the
        // first pass result, while positions and noise stay on units 1 and 2.
        intermediateColors.bindTexture(gl3);
        shader.setUniform("blurDirection", new Vector2(1.0/width, 1.0/height));
        shader.setUniform1i("colors", 0);
        shader.setUniform1i("positions", 1);
        shader.setUniform1i("noise", 2);
        
        VBODrawer.draw(gl3, quadVAO, GL3.GL_TRIANGLES, 6);
        
        // Units are cleared from 2 down to 0, which leaves unit 0 active.
        gl3.glActiveTexture(GL3.GL_TEXTURE0 + 2);
        gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);
        
        
        
        gl3.glActiveTexture(GL3.GL_TEXTURE0 + 1);
        gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);
        
        gl3.glActiveTexture(GL3.GL_TEXTURE0);
        gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);
        
        
        shader.end();
    }
}
