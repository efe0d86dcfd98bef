/*
 * Runs one full-screen shader pass over the scene's color, normal and position buffers plus a
 * random noise texture, drawing into whatever framebuffer is bound when render is called. The
 * constructor builds the shader, a static pixel-sized quad with a VAO, and a width-by-height image
 * of random RGBA noise. render binds the four textures to units 0 to 3, sets the matrices and
 * sampler units, draws, then unbinds all four units. Depth testing is switched off by render and
 * left off afterwards.
 */
package elrivik.post;

import java.nio.ByteBuffer;

import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.fbo.ColorBuffer;
import net.caltebex.rndr.image.Image;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;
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

public class SSLR {

  GL3 gl3;
  Shader shader;
  VBO quad;
  VBOLayout layout;
  VAO quadVAO;
  Image noise;
  int width, height;


  public SSLR(GL3 gl3, int width, int height) {

    this.width = width;
    this.height = height;

    this.gl3 = gl3;

    shader =  Shader.createShader(gl3, VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/sslr/sslr.vert")), FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/sslr/sslr.frag")));

    layout = new VBOLayout()
            .textureCoordinate(2)
            .position(3);

    ByteBuffer buffer = ByteBuffer.allocateDirect(layout.size() * 6);
    BufferWriter bw = new BufferWriter(buffer);

    double w = width;
    double h = height;


    Vector3 p00 = new Vector3(0, 0, 0);
    Vector3 p10 = new Vector3(w, 0, 0);
    Vector3 p11 = new Vector3(w, h, 0);
    Vector3 p01 = new Vector3(0, h, 0);

    // The v axis is flipped against pixel space: pixel corner (0,0) gets uv (0,1) and (w,h) gets
    // (1,0).
    Vector2 t00 = new Vector2(0, 1);
    Vector2 t10 = new Vector2(1, 1);
    Vector2 t11 = new Vector2(1, 0);
    Vector2 t01 = new Vector2(0, 0);

    // Two triangles, (w,h),(w,0),(0,0) and (0,0),(0,h),(w,h), cover the full rectangle; each
    // vertex is texture coordinate then position, matching the layout.
    bw.write(t11).write(p11).write(t10).write(p10).write(t00).write(p00);
    bw.write(t00).write(p00).write(t01).write(p01).write(t11).write(p11);

    buffer.rewind();
    quad = VBO.createStaticVBO(gl3, buffer, layout.size() * 6);

    noise = Image.drawable(gl3, width, height);
    // Every pixel gets four independent random channels in [0,1), alpha included.
    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        noise.write(x, y, new Color(Math.random(), Math.random(), Math.random(), Math.random()));
      }
    }

    noise.upload();
    // Created after the quad VBO exists, binding its layout attributes to this shader.
    quadVAO = VAO.createVAO(gl3, quad, layout, shader);
  }

  public void render(final Matrix44 projection, final ColorBuffer colors, final ColorBuffer normals, final ColorBuffer positions) {
    // Left disabled after render returns; callers that need depth testing must turn it back on.
    gl3.glDisable(GL3.GL_DEPTH_TEST);
    shader.begin();

    gl3.glActiveTexture(GL3.GL_TEXTURE0);
    // DIFFUSE
    colors.bindTexture(gl3);

    // NORMALS
    gl3.glActiveTexture(GL3.GL_TEXTURE1);
    normals.bindTexture(gl3);

    // POSITIONS
    gl3.glActiveTexture(GL3.GL_TEXTURE2);
    positions.bindTexture(gl3);

    // These settings apply to the positions texture bound on unit 2 and stay on that texture
    // object after render returns; nearest filtering returns single stored texels instead of
    // blends of neighbours.
    gl3.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MAG_FILTER, GL3.GL_NEAREST);
    gl3.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MIN_FILTER, GL3.GL_NEAREST);


    gl3.glActiveTexture(GL3.GL_TEXTURE3);
    noise.texture.bind(gl3);


    gl3.glActiveTexture(GL3.GL_TEXTURE0);

    // Built from the stored width and height on every call, mapping the quad's 0..width by
    // 0..height pixel coordinates to clip space.
    shader.setUniform("quadProjectionMatrix", Transforms.ortho(0,width,height,0,-1,1).transpose());
    shader.setUniform("projectionMatrix", projection.transpose());
    // Sampler numbers must match the units bound above: 0 colors, 1 normals, 2 positions, 3 noise.
    shader.setUniform1i("colors", 0);
    shader.setUniform1i("normals", 1);
    shader.setUniform1i("positions", 2);
    shader.setUniform1i("noise", 3);
    VBODrawer.draw(gl3, quadVAO, GL3.GL_TRIANGLES, 6);
    shader.end();

    // Units are cleared from 3 down to 0, so unit 0 is the active unit when render returns.
    gl3.glActiveTexture(GL3.GL_TEXTURE3);
    gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);

    gl3.glActiveTexture(GL3.GL_TEXTURE2);
    gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);

    gl3.glActiveTexture(GL3.GL_TEXTURE1);
    gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);

    gl3.glActiveTexture(GL3.GL_TEXTURE0);
    gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);
  }

}
