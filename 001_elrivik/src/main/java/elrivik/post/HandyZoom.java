/*
 * Draws a width-by-height textured quad that samples a given color buffer through a shader driven
 * by pan, zoom, rotation and tiling fields. The constructor builds the shader and a static
 * six-vertex quad once. Each draw call runs the inherited animation update, binds the color
 * buffer, copies the fields into shader uniforms and draws the quad. The zoom sent to the shader
 * is wobbled over time by a noise value, so the picture moves even when no field changes.
 */
package elrivik.post;

import framer.Animatable;

import java.nio.ByteBuffer;

import javax.media.opengl.GL3;

import net.caltebex.rndr.fbo.ColorBuffer;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.noise.PerlinNoise;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.BufferWriter;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class HandyZoom extends Animatable {

  VBO quad;
  VBOLayout layout;
  Shader shader;
  GL3 gl3;
  PerlinNoise perlinNoise = new PerlinNoise();

  /**
   * Public fields are read fresh on every draw call, so changes made between calls take effect on
   * the next frame.
   */
  public double x = 0.0;
  public double y = 0.0;
  public double zoom = 0.24;
  /**
   * Sent as the offset uniform on every draw; these two have package access only.
   */
  double offsetx;
  double offsety;
  public double rotation = 0.0;
  public double tilex = 1.0;
  public double tiley = 1.0;
  public double pretilex = 1.0;
  public double pretiley = 1.0;



  public HandyZoom(GL3 gl3, int width, int height) {

    double w = width;
    double h = height;

    this.layout = new VBOLayout()
            .textureCoordinate(2)
            .position(3);

    this.shader = Shader.createShader(gl3, VertexShader.load(gl3, getClass().getResourceAsStream("/shaders/handyzoom/handyzoom.vert")), FragmentShader.load(gl3, getClass().getResourceAsStream("/shaders/handyzoom/handyzoom.frag")));

    // Room for six vertices, one layout each: two separate triangles with no index buffer, each
    // vertex written as texture coordinate then position to match the layout order.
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

    // First triangle runs (w,h),(w,0),(0,0) and the second (0,0),(0,h),(w,h), so together they
    // cover the rectangle; texture coordinate (0,0) sits at position (0,0) and (1,1) at (w,h).
    bw.write(t11).write(p11).write(t10).write(p10).write(t00).write(p00);
    bw.write(t00).write(p00).write(t01).write(p01).write(t11).write(p11);

    // Rewinding puts the position back to 0, so remaining() covers all six written vertices for
    // the upload.
    bb.rewind();
    quad = VBO.createStaticVBO(gl3, bb, bb.remaining());
    this.gl3 = gl3;


  }



  public void draw(final Matrix44 projection, final ColorBuffer colors, double time) {

    // Runs before any field is copied into a uniform, so whatever it changes shows up in this same
    // frame.
    updateAnimation();

    colors.bindTexture(gl3);

    quad.bind();

    perlinNoise.dbrown(time*0.04553, x+1.0, y+1.0, 8);
    perlinNoise.dbrown(time*0.05233, y+1.5434, x+1.1323, 8);
    // Only this third result is used, and only its element [0]; it is sampled with swapped x and y
    // and a slower time factor.
    double[] noise3 = perlinNoise.dbrown(time*0.019233, y+1.5434, x+1.1323, 8);
    perlinNoise.dbrown(time*0.013633, y+0.344, x+0.4223, 8);


    shader.begin();
    shader.setUniform("projectionMatrix", projection.transpose());

    shader.setUniform("target", new Vector2(x, y));
    // For example, zoom 0.24 with noise3[0] = 0.5 sends 0.24 + 0.025 = 0.265.
    shader.setUniform1f("zoom", (float)(zoom+noise3[0]*0.05));
    shader.setUniform1f("rotation", (float)rotation);
    shader.setUniform("tile", new Vector2(tilex, tiley));
    shader.setUniform("offset", new Vector2(offsetx, offsety));
    shader.setUniform("pretile", new Vector2(pretilex, pretiley));



    quad.bind();

    VBODrawer.draw(gl3, shader, quad, layout, GL3.GL_TRIANGLES, 6);

     quad.unbind();
    shader.end();

    quad.unbind();

    // Leaves no texture bound on the active unit for later passes.
    gl3.glBindTexture(GL3.GL_TEXTURE_2D, 0);




  }


}
