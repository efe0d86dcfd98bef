/*
 * Draws a Grid as instanced quads: one unit quad lives in a static VBO, and a vec4 of x, y, fill
 * and dir per cell is streamed each frame into an RGBA32F buffer texture. draw refills that buffer
 * from the cells in row-major order and binds it on texture unit 0, with a hatching image on unit
 * 1. It then sets colour and three on/off factors and issues one instanced draw of width*height
 * instances. The buffer is sized from the constructor's width and height, so a larger grid passed
 * to draw would overflow it.
 */
package elrivik.effects.ca;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.image.BufferTexture;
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

public class GridDrawer {
    VBO vbo;
    VBOLayout layout;
    Shader shader;
    BufferTexture positions;
    GL3 gl3;
    ByteBuffer positionsBuffer;
    Image hatchings;
    
    /**
     * Only the RGB part is used; draw replaces the alpha with its intensity argument.
     */
    public Color color = Color.WHITE;
    /**
     * These three flags reach the shader as the float uniforms 1 or 0.
     */
    public boolean useSliding = false;
    public boolean useHatchings = false;
    public boolean useFading = false;
    
    public GridDrawer(GL3 gl3, int width, int height) {
        this.gl3 = gl3;
        
        hatchings = Image.loadFromFile(gl3, "data/images/hatchings.png");
        
        shader = Shader.createShader(gl3, 
            VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/griddrawer/griddrawer.vert")),
            FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/griddrawer/griddrawer.frag")));
            
        // Per-vertex layout is colour (4), texture coordinate (2), position (2), the order the
        // writes below follow.
        layout = new VBOLayout().color(4).textureCoordinate(2).position(2);
        
        // Six vertices form two triangles without an index buffer.
        ByteBuffer bb = ByteBuffer.allocateDirect(6 * layout.size());
    
        BufferWriter bw = new BufferWriter(bb);
        
        // v is flipped relative to position: the bottom-left corner p00 gets uv (0, 1).
        Vector2 uv00 = new Vector2(0, 1);
        Vector2 uv01 = new Vector2(0, 0);
        Vector2 uv11 = new Vector2(1, 0);
        Vector2 uv10 = new Vector2(1, 1);
        
        // A unit square centred on the origin; each cell's place comes per instance from the
        // buffer texture.
        Vector2 p00 = new Vector2(-0.5, -0.5);
        Vector2 p01 = new Vector2(-0.5, 0.5);
        Vector2 p11 = new Vector2(0.5, 0.5);
        Vector2 p10 = new Vector2(0.5, -0.5);

        // A zero vector fills the colour attribute of every vertex.
        Vector4 f = new Vector4();
        // Triangles (p00, p01, p11) and (p11, p10, p00) cover the square.
        bw.write(f).write(uv00).write(p00).write(f).write(uv01).write(p01).write(f).write(uv11).write(p11);
        bw.write(f).write(uv11).write(p11).write(f).write(uv10).write(p10).write(f).write(uv00).write(p00);
    
        // one vec4 (x, y, fill, dir) per cell
        positionsBuffer = ByteBuffer.allocateDirect(width * height * 4 * 4).order(ByteOrder.nativeOrder());
        // 16 bytes per cell, e.g. 64×36 cells need 36,864 bytes; native byte order lets GL read
        // the floats as stored.
        positions = BufferTexture.createStream(gl3, positionsBuffer, width * height * 4 * 4, GL3.GL_RGBA32F);
    
        // Resets position to 0, so remaining() is the whole 6-vertex buffer, which sets the VBO
        // size.
        bb.rewind();
        vbo = VBO.createStaticVBO(gl3, bb, bb.remaining());
    }
    
    
    public void draw(Matrix44 projection, Matrix44 view, Grid grid, double intensity) {

        shader.begin();
        shader.setUniform("modelViewProjectionMatrix", projection.multiply(view).transpose());
        
        // The previous draw left the position at the end; without this rewind the first putFloat
        // would overflow.
        positionsBuffer.rewind();
        
        for(int y = 0; y < grid.height; y++) {
            for(int x = 0; x < grid.width; x++) {
                Grid.Cell cell = grid.cells[y][x];
                // Cell order here must match instance order: instance i is cell (i % width, i /
                // width).
                positionsBuffer.putFloat((float)cell.x).putFloat((float)cell.y).putFloat((float)cell.fill).putFloat((float)cell.dir);
            }
        }
        
        // Rewound again so the upload starts from the first cell.
        positionsBuffer.rewind();
        
        positions.write(gl3, positionsBuffer);
        
        
        gl3.glActiveTexture(GL3.GL_TEXTURE0);
        positions.bindTexture();
        
        gl3.glActiveTexture(GL3.GL_TEXTURE0 + 1);
        hatchings.texture.bind(gl3);
        
        
        gl3.glActiveTexture(GL3.GL_TEXTURE0);
        
        // Sampler names are tied to the units bound above: positions on 0, hatchings on 1.
        shader.setUniform1i("positions", 0);
        shader.setUniform1i("hatchings", 1);
        
        // The alpha passed to the shader comes from intensity; color's own alpha is ignored.
        Color cc = new Color(color.r, color.g, color.b, intensity);
        shader.setUniform("color", cc);
        
        
        if(useFading) {
            shader.setUniform1f("fadingFactor", 1);
        }
        else {
            shader.setUniform1f("fadingFactor", 0);    
        }
        
        if(useSliding) {
            shader.setUniform1f("slidingFactor", 1);
        }
        else {
            shader.setUniform1f("slidingFactor", 0);    
        }
        
        if(useHatchings) {
            shader.setUniform1f("hatchingFactor", 1);
        }
        else {
            shader.setUniform1f("hatchingFactor", 0);    
        }
        
        vbo.bind();
        // 6 vertices per instance and one instance per cell.
        VBODrawer.drawInstances(gl3, shader, vbo, layout, GL3.GL_TRIANGLES, 6, grid.width * grid.height);
        vbo.unbind();
        
        positions.unbindTexture();
        
        shader.end();
        
    }
    
}
