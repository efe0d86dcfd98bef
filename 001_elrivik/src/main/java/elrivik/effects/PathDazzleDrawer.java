/*
 * Renders a list of animated sprites (dazzles) as instances of one unit quad, and feeds each
 * instance's position, rotation and scale through a buffer texture. The constructor compiles the
 * dazzler shaders, builds the quad VBO and its VAO, and creates three streaming RGBA32F buffer
 * textures over one shared direct buffer. Each draw advances every dazzle's animation and packs
 * four values per dazzle into that buffer. It then uploads the buffer to the next texture in
 * rotation and draws one instance per dazzle with alpha blending. patternFrequency and smoothing
 * are read at draw time, so callers may change them between calls.
 */
package elrivik.effects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;

import net.caltebex.rndr.image.BufferTexture;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector4;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.BufferWriter;
import net.caltebex.rndr.vbo.VAO;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class PathDazzleDrawer {

    ByteBuffer positionsBuffer;
    VBO quad;
    VAO quadVAO;
    BufferTexture[] positions;
    VBOLayout layout;
    Shader shader;
    long bufferIndex = 0L;
    GL3 gl3;
    /**
     * PathDazzler.initDazzles overwrites it with 12π or 14π.
     */
    double patternFrequency = 5 * Math.PI;
    double smoothing = 1.25;

    public PathDazzleDrawer(GL3 gl3) {
        this.gl3 = gl3;
        shader = Shader.createShader(gl3, VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/dazzler/dazzler.vert")), FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/dazzler/dazzler.frag")));
        layout = new VBOLayout().color(4).textureCoordinate(2).position(2);
        ByteBuffer bb = ByteBuffer.allocateDirect(6 * layout.size());
        BufferWriter bw = new BufferWriter(bb);
        double lis = 0.0;
        double ris = 1.0;
        Vector2 uv00 = new Vector2(lis, 1);
        Vector2 uv01 = new Vector2(lis, 0);
        Vector2 uv11 = new Vector2(ris, 0);
        Vector2 uv10 = new Vector2(ris, 1);
        // Positions span -0.5 to 0.5 on both axes, a unit quad centred on the origin. The v
        // coordinate is flipped, so the bottom-left corner p00 samples v = 1.
        Vector2 p00 = new Vector2(lis - 0.5, -0.5);
        Vector2 p01 = new Vector2(lis - 0.5, 0.5);
        Vector2 p11 = new Vector2(ris - 0.5, 0.5);
        Vector2 p10 = new Vector2(ris - 0.5, -0.5);
        // The same default Vector4 fills the colour slot of every vertex.
        Vector4 f = new Vector4();

        bw.write(f).write(uv00).write(p00).write(f).write(uv01).write(p01).write(f).write(uv11).write(p11);
        bw.write(f).write(uv11).write(p11).write(f).write(uv10).write(p10).write(f).write(uv00).write(p00);

        // A GL_RGBA32F texel is four 32-bit floats, 16 bytes, so 1536000 bytes hold 96000 texels,
        // one per dazzle at four values each.
        positionsBuffer = ByteBuffer.allocateDirect(1536000).order(ByteOrder.nativeOrder());
        positions = new BufferTexture[3];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = BufferTexture.createStream(gl3, positionsBuffer, 1536000, GL3.GL_RGBA32F);
        }
        bb.rewind();
        quad = VBO.createStaticVBO(gl3, bb, bb.remaining());
        quadVAO = VAO.createVAO(gl3, quad, layout, shader);

    }

    public void draw(Matrix44 projection, Matrix44 view, List<Dazzle> dazzles, double intensity) {
        gl3.glEnable(GL.GL_BLEND);
        gl3.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        BufferWriter bw = new BufferWriter(positionsBuffer);
        // Writing restarts at the start of the buffer on each call, so only the first
        // dazzles.size() texels are refreshed and read by the draw.
        positionsBuffer.rewind();

        for (Dazzle dazzle : dazzles) {
            // The animation is advanced first so that the rotation written below is this call's
            // value.
            dazzle.updateAnimation();
            bw.write(dazzle.x, dazzle.y, dazzle.rotation, dazzle.scale);
        }
        positionsBuffer.rewind();
        // cycle through the stream textures
        int bi = (int) (bufferIndex % positions.length);
        // With three textures, calls 0, 1, 2 and 3 use textures 0, 1, 2 and 0. A texture is
        // therefore rewritten only after the two others have been used.
        positions[bi].write(gl3, positionsBuffer);
        shader.begin();
        positions[bi].bindTexture();
        shader.setUniform("modelViewProjectionMatrix", projection.multiply(view).transpose());
        // The sampler reads from texture unit 0.
        shader.setUniform1i("positions", 0);
        shader.setUniform1f("patternFrequency", (float) patternFrequency);
        shader.setUniform1f("smoothing", (float) smoothing);
        shader.setUniform1f("intensity", (float) intensity);

        // Draws one instance per dazzle; an empty list draws nothing.
        VBODrawer.drawInstances(gl3, quadVAO, GL3.GL_TRIANGLES, 6, dazzles.size());

        positions[bi].unbindTexture();

        shader.end();
        gl3.glDisable(GL.GL_BLEND);

        // Counts draw calls rather than frames, because PathDazzler calls draw once per dazzle
        // list.
        bufferIndex++;

    }
}
