/*
 * Adds screen-space ambient occlusion to a rendered scene in three passes. The constructor
 * allocates a half-size target for raw occlusion, two full-size blur targets, a random noise
 * image, three shaders, one six-vertex quad shared by every pass and 64 random sample vectors.
 * render draws the occlusion pass from the normal, noise, color and position textures into the
 * half-size target. It then blurs that result horizontally and then vertically by ping-ponging
 * between the blur targets. Finally it draws a combine pass of scene colors and blurred occlusion
 * into finalTarget or, when that is null, into whatever framebuffer is currently bound.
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
import net.caltebex.rndr.math.Vector4;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.BufferWriter;
import net.caltebex.rndr.vbo.VAO;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class SSAO {

  VBO vbo;
  VBOLayout layout;
  VAO vao;
  Shader shader;
  Shader blurShader;
  Shader combineShader;
  int width, height;
  RenderTarget intermediate;
  ColorBuffer intermediateColors;
  RenderTarget[] blur;
  ColorBuffer[] blurColors;
  Image noiseImage;
  Vector4[] poissonSamples;
  GL3 gl3;


  public SSAO(final GL3 gl3, int width, int height) {

    this.gl3 = gl3;

    this.width = width;
    this.height = height;
    this.blur = new RenderTarget[2];
    this.blurColors = new ColorBuffer[2];

    // Integer halves: a 1280x720 screen gives a 640x360 occlusion target, while the blur targets
    // below keep the full size.
    this.intermediate = RenderTarget.create(gl3, width/2, height/2);
    this.intermediateColors = ColorBuffer.create(gl3, width/2, height/2);
    this.intermediate.attach(intermediateColors).unbindTarget();

    for (int i = 0; i < 2; ++i) {
      blur[i] = RenderTarget.create(gl3, width, height);
      blurColors[i] = ColorBuffer.create(gl3, width, height);
      blur[i].attach(blurColors[i]).unbindTarget();
    }


    // Only red and green get random values in [0,1); blue and alpha stay zero.
    this.noiseImage = Image.drawable(gl3, width, height);
    for (int y = 0; y < height; ++y) {
      for(int x = 0; x < width; ++x) {
        noiseImage.write(x, y, new Color(Math.random(), Math.random(), 0.0, 0.0));
      }
    }
    noiseImage.upload();

    
    shader = Shader.createShader(gl3, VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/ssao/ssao.vert")), FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/ssao/ssao.frag")));
    blurShader = Shader.createShader(gl3, VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/ssao/blur.vert")), FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/ssao/blur.frag")));
    combineShader = Shader.createShader(gl3, VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/ssao/combine.vert")), FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/ssao/combine.frag")));

    // Each vertex holds eye direction, texture coordinate and position, in this order; the writes
    // below follow it.
    layout = new VBOLayout()
            .attribute("eyeDir", 3, GL3.GL_FLOAT)
            .textureCoordinate(2)
            .position(3);

    ByteBuffer bb = ByteBuffer.allocateDirect(layout.size() * 6);
    BufferWriter bw = new BufferWriter(bb);


    // For 1280x720, ar is about 1.78, so the corner eye directions span x in [-1.78, 1.78], y in
    // [-1, 1] at z = 1.
    double ar = width  / (double)height;

    Vector3 ep00 = new Vector3(-ar, +1, 1);
    Vector3 ep10 = new Vector3(+ar, +1, 1);
    Vector3 ep11 = new Vector3(+ar, -1, 1);
    Vector3 ep01 = new Vector3(-ar, -1, 1);


    // The v axis is flipped against pixel space: pixel corner (0,0) gets uv (0,1) and
    // (width,height) gets (1,0).
    Vector2 uv00 = new Vector2(0, 1);
    Vector2 uv10 = new Vector2(1, 1);
    Vector2 uv11 = new Vector2(1, 0);
    Vector2 uv01 = new Vector2(0, 0);


    Vector3 p00 = new Vector3(0, 0, 0);
    Vector3 p10 = new Vector3(width, 0, 0);
    Vector3 p11 = new Vector3(width, height, 0);
    Vector3 p01 = new Vector3(0, height, 0);


    bw.write(ep11).write(uv11).write(p11);
    bw.write(ep10).write(uv10).write(p10);
    bw.write(ep00).write(uv00).write(p00);

    bw.write(ep00).write(uv00).write(p00);
    bw.write(ep01).write(uv01).write(p01);
    bw.write(ep11).write(uv11).write(p11);

    bb.rewind();
    vbo = VBO.createStaticVBO(gl3, bb, layout.size() * 6);
    vao = VAO.createVAO(gl3, vbo, layout, shader);



    // Each sample points into the z >= 0 half-space with unit length scaled by s = 1 - 0.9r, which
    // lies in (0.1, 1]; r = 0.5 gives 0.55.
    poissonSamples = new Vector4[64];
    for (int i = 0; i < 64; ++i) {
      double r = Math.random();
      double s = 0.1 * r + 1.0*(1.0 - r);
      poissonSamples[i] = new Vector4(Math.random() * 2.0 - 1.0, Math.random() * 2.0 - 1.0, Math.random(), 0.0).normalized().scale(s);
    }
  }


  public void render(final Matrix44 ortho, final Matrix44 projection, final ColorBuffer colors, final ColorBuffer normals, final ColorBuffer positions, final RenderTarget finalTarget) {

    intermediate.bindTarget();
    gl3.glDisable(GL3.GL_DEPTH_TEST);

    gl3.glActiveTexture(GL3.GL_TEXTURE0);
    normals.bindTexture(gl3);

    gl3.glActiveTexture(GL3.GL_TEXTURE1);
    noiseImage.texture.bind(gl3);

    gl3.glActiveTexture(GL3.GL_TEXTURE2);
    colors.bindTexture(gl3);

    gl3.glActiveTexture(GL3.GL_TEXTURE3);
    positions.bindTexture(gl3);

    gl3.glActiveTexture(GL3.GL_TEXTURE0);
    shader.begin();

    shader.setUniform("modelViewProjectionMatrix", ortho.transpose());
    shader.setUniform("projectionMatrix", projection.transpose());
    // The inverse of ar above; 1280x720 gives 720/1280 = 0.5625.
    shader.setUniform1f("aspect", height / (float)width);
    shader.setUniform1f("radius", 0.05f);
    shader.setUniform("poissonSamples", poissonSamples);
    // These sampler numbers must match the texture units bound just above: 0 normals, 1 noise, 2
    // colors, 3 positions.
    shader.setUniform1i("normalMap", 0);
    shader.setUniform1i("noiseMap", 1);
    shader.setUniform1i("colorMap", 2);
    shader.setUniform1i("positionsMap", 3);

    VBODrawer.draw(gl3, vao, GL3.GL_TRIANGLES, 6);

    shader.end();

    // Clears unit 0 only; noise, colors and positions stay bound on units 1 to 3 as the blur
    // passes begin.
    gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);

    intermediate.unbindTarget();

    blurShader.begin();

    // Index of the blur target written last; it is the one the combine pass reads.
    int result = 0;

    double hwidth = width;
    double hheight = height;

    Vector2[] directions = new Vector2[2];
    directions[0] = new Vector2(1.0 / hwidth, 0);
    directions[1] = new Vector2(0, 1.0 / hheight);

    // Pass i=0 reads the half-size occlusion and writes blur[1] horizontally; pass i=1 reads
    // blurColors[1] and writes blur[0] vertically, so result ends at 0.
    for (int i = 0; i < 2; ++i) {

      int target = (i + 1) % 2;
      int source = i % 2;

      blur[target].bindTarget();

      gl3.glActiveTexture(GL3.GL_TEXTURE0);
      if (i!=0) {
        blurColors[source].bindTexture(gl3);
      } else {
        intermediateColors.bindTexture(gl3);
      }

      // POSITIONS
      gl3.glActiveTexture(GL3.GL_TEXTURE1);
      positions.bindTexture(gl3);

      // NORMALS
      gl3.glActiveTexture(GL3.GL_TEXTURE2);
      normals.bindTexture(gl3);






      blurShader.setUniform("modelViewProjectionMatrix", ortho.transpose());
      blurShader.setUniform1i("colors", 0);
      blurShader.setUniform1i("positions", 1);
      blurShader.setUniform1i("normals", 2);
      double scale = 1.0;
      // The first, horizontal pass doubles its step; at width 1280 that is 2/1280 = 0.0015625 in
      // texture space per tap.
      if (i == 0) {
        scale = 2.0;
      }
      blurShader.setUniform("blurDirection", directions[i % 2].scale(scale));
      blurShader.setUniform1i("window", 3);

      VBODrawer.draw(gl3, vao, GL3.GL_TRIANGLES, 6);

      gl3.glActiveTexture(GL3.GL_TEXTURE1);
      gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);

      gl3.glActiveTexture(GL3.GL_TEXTURE0);
      gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);

      blur[target].unbindTarget();
      result = target;
    }

    blurShader.end();

    // With no finalTarget the combine pass draws into whatever framebuffer the caller has bound.
    if (finalTarget != null) {
      finalTarget.bindTarget();
    }
    gl3.glActiveTexture(GL3.GL_TEXTURE0);
    colors.bindTexture(gl3);

    gl3.glActiveTexture(GL3.GL_TEXTURE1);
    // Carries the last blur output, blurColors[0] after the two passes, into unit 1 as the
    // occlusion input.
    blurColors[result].bindTexture(gl3);

    combineShader.begin();
      combineShader.setUniform("modelViewProjectionMatrix", ortho.transpose());
      combineShader.setUniform1i("colors", 0);
      combineShader.setUniform1i("occlusion", 1);
      VBODrawer.draw(gl3, vao, GL3.GL_TRIANGLES, 6);
    combineShader.end();

    gl3.glActiveTexture(GL3.GL_TEXTURE1);
    gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);

    gl3.glActiveTexture(GL3.GL_TEXTURE0);
    gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);

    if (finalTarget != null) {
      finalTarget.unbindTarget();
    }
  }



}
