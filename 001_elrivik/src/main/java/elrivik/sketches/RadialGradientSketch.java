/*
 * Draws two radial gradients, which appear and fade in turn over a tinted offscreen buffer, then
 * draws that buffer through cutter. State holds two slots of centre, radius and opacity, plus a
 * shared view offset, scale and rotation. A self-rescheduling callback fills the current slot from
 * the grids' hot point, animates its radius up and back down, fades it out, and then flips index
 * so the next cycle uses the other slot. draw advances the animation, builds a view matrix from
 * state, and draws both slots each frame. Only grids' hot point is read here; the grids are never
 * drawn.
 */
package elrivik.sketches;

import framer.Animatable;
import framer.AnimationCompletedCallback;
import framer.Easing;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.fbo.ColorBuffer;
import net.caltebex.rndr.fbo.DepthBuffer;
import net.caltebex.rndr.fbo.RenderTarget;
import net.caltebex.rndr.math.Linear;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.math.Vector4;
import net.caltebex.rndr.sketch.SketchGL3;

import elrivik.effects.Grids;
import elrivik.effects.RadialGradient;
import elrivik.post.Cutter;

public class RadialGradientSketch extends SketchGL3 {

  RadialGradient radialGradient;
  Cutter         cutter;
  RenderTarget   renderTarget;
  ColorBuffer    colorBuffer;
  DepthBuffer    depthBuffer;
  Grids          grids;

  /**
   * Each array has length two, matching the two values index alternates between. Array entries are
   * animated by name through strings such as "radius[1]".
   */
  public static class State extends Animatable {
    double x;
    double y;
    double[] gx = new double[2];
    double[] gy = new double[2];
    double[] radius = new double[2];
    double[] opacity = new double[2];
    double rotation;
    double scale;
    int index = 0;
  }

  State state = new State();


  RadialGradientSketch() {
    configuration.width = 1280;
    configuration.height = 720;
  }

  /**
   * For example, index("opacity", 1) returns "opacity[1]".
   */
  public static String index(String name, int index) {
    return name+ "[" + index + "]";
  }

  @Override
  public void setup() {
    renderTarget = RenderTarget.create(gl3, width, height);
    colorBuffer = ColorBuffer.create(gl3, width, height);
    depthBuffer = DepthBuffer.create(gl3, width, height);
    renderTarget
        .attach(colorBuffer)
        .attach(depthBuffer)
        .unbindTarget();

    cutter     = new Cutter(gl3, width, height);
    radialGradient = new RadialGradient(gl3);

    grids = new Grids(gl3, width, height);


    state.updateAnimation();
    state.animate("x", 0.0, 0).complete(new AnimationCompletedCallback() {
      @Override
      public void animationCompleted(Animatable animatable) {

        state.animate("scale", Math.random()*2 + 1.5, 1000, Easing.CubicInOut);
        state.animate(index("opacity", state.index), 1.0, 500, Easing.CubicInOut);
        state.add("rotation", Math.random()-0.5, 1000, Easing.CubicInOut);
        // Target is the hot point relative to the screen centre, plus up to ±170 px of jitter.
        // With hotX 0.75 and width 1280, this gives 960 − 640 = 320 before jitter.
        state.animate("x", 340 * (Math.random()-0.5) + grids.hotX*width- width /2, 1500, Easing.CubicInOut);
        state.animate("y", 340 * (Math.random()-0.5) + grids.hotY*height - height/2, 1500, Easing.CubicInOut);
        // Radius grows to 240, holds, shrinks to 0 over 2.5 s, and the slot then fades. The final
        // zero-duration add on x re-runs this callback.
        state
            .animate(index("radius", state.index), 240.0, 500, Easing.CubicInOut)
            .delay(1000)
            .animate(index("radius", state.index), 0, 2500, Easing.CubicInOut)
            .delay(1000)
            .animate(index("opacity", state.index), 0.0, 1000, Easing.CubicInOut)
            .add("x", 0.0, 0)
            .complete(this);

        // These assignments must come before index is advanced, so the centre lands in the slot
        // that was just animated.
        state.gx[state.index] = grids.hotX*width;
        state.gy[state.index] = grids.hotY*height;

        // Toggles 0→1→0, so one slot can finish fading while the other starts.
        state.index = (state.index + 1) % 2;
      }
    });

  }

  @Override
  public void draw() {
    // Advances the animation before any state value is read for this frame.
    state.updateAnimation();
    background(Color.WHITE);

    Matrix44 ortho = Transforms.ortho(0, width, height, 0, -1, 1);

    Matrix44 view = Matrix44.Identity;

    renderTarget.bindTarget();
    background(new Color(209.0/255, 221.0/255, 221.0/255, 1.0));

    // Read right to left: shift by the animated offset, move the centre to the origin, rotate by
    // π/4 plus rotation, scale, then move back to the centre.
    view = Linear.multiply(Transforms.translate(new Vector3(width/2, height/2, 0)),
        Transforms.scale(state.scale),
        Transforms.rotateZ(Math.PI / 4 + state.rotation),
        Transforms.translate(new Vector3(-width/2, -height/2, 0)),
        Transforms.translate(new Vector3(-state.x, -state.y, 0)));

    for(int i = 0; i < 2; i++) {
      // The last stop is white with alpha 0, so each gradient fades to transparent at its rim. The
      // other stops take the slot's animated opacity.
      Vector4[] gradient = new Vector4[]{
          new Vector4(57.0/255.0, 12.0/255.0, 11.0/255.0, state.opacity[i]),
          new Vector4(72/255.0, 62.0/255.0, 68.0/255.0, state.opacity[i]),
          new Vector4(71.0/255.0, 165/255.0, 188/255.0, state.opacity[i]),
          new Vector4(1, 1, 1, 0),
      };
      radialGradient.draw(ortho, view, state.radius[i], state.gx[i], state.gy[i], gradient);
    }

    renderTarget.unbindTarget();
    cutter.draw(ortho, Matrix44.Identity, colorBuffer, null, 0);

  }

  public static void main(String[] args) {
    SketchGL3.run(new RadialGradientSketch());
  }

}
