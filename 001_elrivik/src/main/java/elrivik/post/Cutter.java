/*
 * Redraws an input colour buffer as 15 strips laid side by side, each copying a region that starts
 * up to 200 px left of the strip's own screen x. Cuts are Animatable: randomizeCuts animates new
 * widths, positions, source offsets and optional vertical shifts over 1000 ms. draw advances each
 * cut's animation before drawing it. The input texture is set to repeat on both axes so offsets
 * past an edge wrap.
 */
package elrivik.post;

import framer.Animatable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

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

public class Cutter {
    
    /**
     * Sizes and positions are in pixels; y and sourceY stay 0 as initCuts sets them, and yoff is
     * added into the vertical offset next to draw's yoff.
     */
    public static class Cut extends Animatable {
        double x;
        double y;
        double width;
        double height;
        double sourceX;
        double sourceY;
        double yoff;
    }
    
    
    VBO quad;
    VBOLayout layout;
    Shader shader;
    int width;
    int height;
    
    GL3 gl3;
    
    /**
     * List order is left-to-right order, since x is accumulated while iterating.
     */
    List<Cut> cuts = new ArrayList<Cut>();
    
    /**
     * New widths are 0 to 400 px, without the 40 px minimum of initCuts, and each cut's x is the
     * running sum of the widths before it; 15 cuts can reach up to 6000 px, well past the screen.
     */
    public void randomizeCuts(boolean randomYoffs) {
        double x = 0;        
        for(Cut cut : cuts) {
            double newWidth =  Math.random() * 400;
            cut.animate("width", newWidth, 1000);
            cut.animate("x", x, 1000);
            // Clamped at 0: at x = 300 a random 150 gives 150, while at x = 50 a random 100 gives
            // 0.
            cut.animate("sourceX", Math.max(0, x - Math.random() * 200), 1000);
            if(randomYoffs) {
                // yoff goes through add with a value in [-0.25, 0.25), unlike the other fields,
                // which use animate.
                cut.add("yoff", (Math.random() - 0.5) * 0.5, 1000);    
            }
            x += newWidth;
        }
    }
    /**
     * Rebuilds 15 cuts with widths 40 to 400 px, so together they span 600 to 6000 px from x = 0;
     * every cut takes the full height.
     */
    public void initCuts() {
        double x = 0;
        cuts.clear();
        for(int i = 0; i < 15; i++) {
            Cut cut = new Cut();
            cut.width = Math.random() * 360 + 40;
            cut.height = height;
            cut.x = x; 
            cut.y = 0;
            cut.sourceX = Math.max(0, x - Math.random() * 200);
            cut.sourceY = 0;
            cuts.add(cut);
            x += cut.width;
        }
    }
    public Cutter(GL3 gl3, int width, int height) {
        this.width = width;
        this.height = height;
        this.gl3 = gl3;
        
        // Must follow the height assignment, which initCuts reads.
        initCuts();
        
        shader = Shader.createShader(gl3, 
            VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/cutter/cutter.vert")),
            FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/cutter/cutter.frag")));
            
        layout = new VBOLayout().textureCoordinate(2).position(3);
        
        ByteBuffer buffer = ByteBuffer.allocateDirect(layout.size() * 6);
        
        BufferWriter bw = new BufferWriter(buffer);
        
        // A unit quad; each cut's size and position reach the shader through the dimensions and
        // offset uniforms in draw.
        int w = 1;
        int h = 1;
        
        Vector3 p00 = new Vector3(0, 0, 0);
        Vector3 p10 = new Vector3(w, 0, 0);
        Vector3 p11 = new Vector3(w, h, 0);
        Vector3 p01 = new Vector3(0, h, 0);
        
        // v is flipped so the bottom edge of the quad samples v = 1.
        Vector2 t00 = new Vector2(0, 1);
        Vector2 t10 = new Vector2(1, 1);
        Vector2 t11 = new Vector2(1, 0);
        Vector2 t01 = new Vector2(0, 0);
        
        bw.write(t11).write(p11).write(t10).write(p10).write(t00).write(p00).write(t00).write(p00).write(t01).write(p01).write(t11).write(p11);
        
        buffer.rewind();
        quad = VBO.createStaticVBO(gl3, buffer, layout.size() * 6);
    
    }
    
    public void draw(Matrix44 projection, Matrix44 view, ColorBuffer input, RenderTarget target, double yoff) {
        // The projection argument is replaced by a pixel ortho of width×height; view is still
        // applied.
        projection = Transforms.ortho(0, width, height, 0, -1, 1);
        
        // With a null target, the strips go to whatever framebuffer is currently bound.
        if(target != null) {
            target.bindTarget();
        }
        
        
        input.bindTexture(gl3);
        
        // These wrap modes apply to the input texture just bound and stay on it after draw.
        gl3.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_WRAP_S, GL3.GL_REPEAT);
        gl3.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_WRAP_T, GL3.GL_REPEAT);
        
        shader.begin();
        
        shader.setUniform("modelViewProjectionMatrix", projection.multiply(view).transpose());
        // Overwritten per cut below, where the cut's own yoff is added.
        shader.setUniform("extraOffset", new Vector2(0, yoff));
        quad.bind();
        
    
        quad.unbind();
        
        
        
        for(Cut cut : cuts) {
            // Animations advance only when draw runs, since this is the sole update call.
            cut.updateAnimation();
            shader.setUniform("offset", new Vector2(cut.x, cut.y));
            // The source offset is normalised against the size: at 1280x720 a sourceX of 640 gives
            // 0.5.
            shader.setUniform("sourceOffset", new Vector2(cut.sourceX / width, cut.sourceY / height));
            shader.setUniform("dimensions", new Vector2(cut.width, cut.height));
            // e.g. draw yoff 0.1 plus a cut yoff of -0.2 gives an offset of -0.1.
            shader.setUniform("extraOffset", new Vector2(0, yoff + cut.yoff));
            VBODrawer.draw(gl3, shader, quad, layout, GL3.GL_TRIANGLES, 6);
        }
        
        shader.end();
        gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);
        
        if(target != null) {
            target.unbindTarget();
        }
    }
}
