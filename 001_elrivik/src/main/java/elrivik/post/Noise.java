/*
 * Lays a full-screen layer of random per-pixel color over whatever is already in the framebuffer.
 * The constructor fills a width-by-height image with random RGBA values, uploads it, builds
 * mipmaps for it and writes a static two-triangle quad. draw blends that quad on top with alpha
 * blending and passes a fresh random offset each call, so the pattern changes every frame.
 * Blending and the texture binding are switched off again before draw returns.
 */
package elrivik.post;

import java.nio.ByteBuffer;

import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.image.Image;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.BufferWriter;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class Noise {

  VBO quad;
  VBOLayout layout;
  Shader shader;
  GL3 gl3;
  Image noise;


  public Noise(GL3 gl3, int width, int height) {

    double w = width;
    double h = height;

    this.layout = new VBOLayout()
            .textureCoordinate(2)
            .position(3);


    // Every channel, alpha included, is an independent Math.random value in [0,1), so each pixel
    // also gets its own blend weight.
    noise = Image.drawable(gl3, width, height);
    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        noise.write(x, y, new Color(Math.random(), Math.random(), Math.random(), Math.random()));
      }
    }

    noise.upload();

    noise.texture.bind(gl3);
    // Mipmaps are built while the texture is bound, then the binding is cleared so later code
    // starts from no texture.
    gl3.glGenerateMipmap(GL3.GL_TEXTURE_2D);
    gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);

    this.shader = Shader.createShader(gl3, VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/noise/noise.vert")), FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/noise/noise.frag")));

    ByteBuffer bb = ByteBuffer.allocateDirect(6 * this.layout.size());
    BufferWriter bw = new BufferWriter(bb);


    Vector3 p00 = new Vector3(0.0, 0.0, 0.0);
    Vector3 p10 = new Vector3(w, 0.0, 0.0);
    Vector3 p11 = new Vector3(w, h, 0.0);
    Vector3 p01 = new Vector3(0.0, h, 0.0);

    Vector2 t00 = new Vector2(0.0, 0.0);
    Vector2 t10 = new Vector2(1.0, 0.0);
    Vector2 t11 = new Vector2(1.0, 1.0);
    Vector2 t01 = new Vector2(0.0, 1.0);

    // Same two-triangle quad as the other passes: texture (0,0) at pixel (0,0), (1,1) at
    // (width,height).
    bw.write(t11).write(p11).write(t10).write(p10).write(t00).write(p00);
    bw.write(t00).write(p00).write(t01).write(p01).write(t11).write(p11);

    bb.rewind();
    quad = VBO.createStaticVBO(gl3, bb, bb.remaining());

    this.gl3 = gl3;


  }



  public void draw(Matrix44 projection, double intensity) {

    gl3.glEnable(GL3.GL_BLEND);
    // Standard alpha blending, result = src*alpha + dst*(1-alpha); a pixel with alpha 0.25 keeps
    // 75% of the scene beneath it.
    gl3.glBlendFunc(GL3.GL_SRC_ALPHA, GL3.GL_ONE_MINUS_SRC_ALPHA);

    noise.texture.bind(gl3);
    // Repeat wrapping lets coordinates pushed past 1 by the random offset wrap around instead of
    // clamping at the edge.
    gl3.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_WRAP_S, GL3.GL_REPEAT);
    gl3.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_WRAP_T, GL3.GL_REPEAT);

    quad.bind();



    shader.begin();


    // A new random offset in [0,1) on both axes every call shifts the sampled pattern each frame.
    shader.setUniform("offset", new Vector2(Math.random(), Math.random()));



    shader.setUniform("modelViewProjectionMatrix", projection.transpose());

    VBODrawer.draw(gl3, shader, quad, layout, GL3.GL_TRIANGLES, 6);

    shader.end();

    quad.unbind();

    gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);

    // Turned off again so passes drawn after this one are not blended.
    gl3.glDisable(GL3.GL_BLEND);


  }


}
