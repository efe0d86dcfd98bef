/*
 * Renders the grids into an offscreen target with three float colour attachments and a depth
 * buffer. Each frame it passes only the colour attachment through handyZoom to the screen. In
 * setup, an animation chain on handyZoom moves its x and y toward the grids' hot point and nudges
 * tile, offset, rotation and zoom by random amounts. The callback hands itself to the final
 * complete, so each cycle ends by starting the next. setup must run before draw, because draw uses
 * the target and buffers it creates.
 */
package elrivik.sketches;

import framer.Animatable;
import framer.AnimationCompletedCallback;
import framer.Easing;

import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.fbo.ColorBuffer;
import net.caltebex.rndr.fbo.DepthBuffer;
import net.caltebex.rndr.fbo.RenderTarget;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;
import net.caltebex.rndr.sketch.SketchGL3;

import elrivik.effects.Grids;
import elrivik.post.HandyZoom;

public class GridsSketch extends SketchGL3 {

  Grids grids;
  HandyZoom handyZoom;


  GridsSketch() {
    configuration.width = 1280;
    configuration.height = 720;
  }

  @Override
  public void setup() {
    grids = new Grids(gl3, width, height);
    handyZoom = new HandyZoom(gl3, width, height);

    // Float RGBA attachments, so values written into them are not clamped to 8 bits.
    colors    = ColorBuffer.create(gl3, width, height, GL3.GL_RGBA32F);
    normals   = ColorBuffer.create(gl3, width, height, GL3.GL_RGBA32F);
    positions = ColorBuffer.create(gl3, width, height, GL3.GL_RGBA32F);
    depth     = DepthBuffer.create(gl3, width, height);
    renderTarget = RenderTarget.create(gl3, width, height)
        .attach(colors)
        .attach(normals)
        .attach(positions)
        .attach(depth)
        .unbindTarget();

    // A zero-duration animation of x completes at once, so the callback below runs at startup
    // without any visible motion.
    handyZoom.animate("x", 0.0, 0).complete(new AnimationCompletedCallback() {
      @Override
      public void animationCompleted(Animatable animatable) {
        // Duration falls in [500, 5500) ms. Tile changes use a quarter of it; for example, 2000 ms
        // gives 500 ms.
        int duration = (int) (Math.random() * 5000 + 500);
        animatable
            .animate("x", grids.hotX, duration, Easing.CubicInOut)
            .animate("y", grids.hotY, duration, Easing.CubicInOut)
            .add("tilex", 0.2 * (Math.random() - 0.5), duration/4, Easing.CubicInOut)
            .add("tiley", 0.2 * (Math.random() - 0.5), duration/4, Easing.CubicInOut)
            .add("offsetx", 0.2 * (Math.random() - 0.5), duration, Easing.CubicInOut)
            .add("offsety", 0.2 * (Math.random() - 0.5), duration, Easing.CubicInOut)
            .add("rotation", (Math.random() - 0.5) * 0.25, duration, Easing.CubicInOut)
            .animate("zoom", 0.25 * Math.random() + 0.125, duration, Easing.CubicInOut)
            .complete()
            .delay(1000)
            .add("x", 0.0, 0)
            .complete(this);
      }
    });
  }

  private ColorBuffer colors;
  private ColorBuffer normals;
  private ColorBuffer positions;
  private DepthBuffer depth;
  private RenderTarget renderTarget;

  @Override
  public void draw() {
    background(Color.BLACK);

    // Bottom and top are given as height and 0, so drawing uses pixel coordinates with y measured
    // from the top edge.
    Matrix44 ortho = Transforms.ortho(0,width, height, 0, -1, 1);

    // The target is bound only while it is cleared and the grids are drawn, and unbound before
    // handyZoom draws, so the zoom output goes to the screen.
    renderTarget.bindTarget();
    background(Color.WHITE);
    grids.draw(ortho, Matrix44.Identity, 1.0);
    renderTarget.unbindTarget();

    // seconds() gives handyZoom a time value that changes on every frame.
    handyZoom.draw(ortho, colors, seconds());
  }

  public static void main(String[] args) {
    SketchGL3.run(new GridsSketch());
  }
}
