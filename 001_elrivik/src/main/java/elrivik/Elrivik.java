package elrivik;

import com.jogamp.newt.event.KeyEvent;

import framer.Animatable;
import framer.AnimationCompletedCallback;
import framer.Easing;

import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.fbo.ColorBuffer;
import net.caltebex.rndr.fbo.DepthBuffer;
import net.caltebex.rndr.fbo.RenderTarget;
import net.caltebex.rndr.font.FontMap;
import net.caltebex.rndr.font.image.FontImageMapManager;
import net.caltebex.rndr.gl.GLError;
import net.caltebex.rndr.image.Image;
import net.caltebex.rndr.image.ImageLoader;
import net.caltebex.rndr.math.Linear;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.math.Vector4;
import net.caltebex.rndr.sketch.SketchGL3;
import net.caltebex.rndr.text.Writer;
import net.caltebex.sndr.Player;

import elrivik.effects.BarSwarm;
import elrivik.effects.BarSwarmDeferred;
import elrivik.effects.BezierSegments;
import elrivik.effects.Cubes;
import elrivik.effects.Floor;
import elrivik.effects.GlyphScape;
import elrivik.effects.Grids;
import elrivik.effects.Logo;
import elrivik.effects.ParticleDynamics;
import elrivik.effects.ParticleSwarm;
import elrivik.effects.PathDazzler;
import elrivik.effects.RadialGradient;
import elrivik.effects.Rider;
import elrivik.effects.Terminal;
import elrivik.post.Blur;
import elrivik.post.Cutter;
import elrivik.post.DOF;
import elrivik.post.HandyZoom;
import elrivik.post.Noise;
import elrivik.post.SSAO;
import elrivik.post.SSLR;

public class Elrivik extends SketchGL3
{
  Image dashedLine;

  ImageLoader imageLoader;
  RadialGradient radialGradient;
  Cutter cutter;
  GOLState golState = new GOLState();
  SegmentsState segmentsState = new SegmentsState();
  Player soundSystem;
  RiderState riderState;

  boolean exit = false;

  Logo logo;
  Terminal terminal;
  Blur blur;
  BarSwarm barSwarm;
  ParticleSwarm particleSwarm;
  ParticleDynamics particleDynamics;
  Noise noise;
  Floor floor;
  Cubes cubes;
  PathDazzler dazzler;
  GlyphScape glyphScape;
  BezierSegments bezierSegments;
  Grids grids;
  BarSwarmDeferred barSwarmDeferred;
  Rider rider;
  SSLR sslr;
  SSAO ssao;
  DOF dof;
  HandyZoom handyZoom;
  RenderTarget renderTarget;
  ColorBuffer colors;
  ColorBuffer normals;
  ColorBuffer positions;
  DepthBuffer depth;

  RenderTarget[] renderTargetPost;
  ColorBuffer[] colorsPost;

  /**
   * Array fields hold two gradient slots that the cycle in setup() alternates between.
   */
  static public class GOLState extends Animatable
  {
    double x,y;
    double[] gx = new double[2];
    double[] gy = new double[2];
    double[] radius = new double[2];
    double[] opacity = new double[2];
    double rotation;
    double scale;
    int index = 0;
    double gridOpacity;
  }

  static public class SegmentsState extends Animatable
  {
    double x,y;
    int index=0;
  }

  static public class RiderState extends Animatable
  {
    double intensity;
  }

  static public class DazzlerState extends Animatable
  {
    double intensity;
  }

  static public class AudioState extends Animatable
  {
    /**
     * Starting at 0 makes every waitUntil in setup() an absolute millisecond mark from launch.
     * draw() feeds seconds()*1000 against these marks.
     */
    AudioState()
    {
      super(0L);
    }

    double beepsPitch = 1.0;
    double beepsGain = 0.0;

    double rumble0Pitch = 1.2;
    double rumble1Pitch = 1.0;

    double rumble0Gain = 0.0;
    double rumble1Gain = 0.0;
  }

  DazzlerState dazzlerState;
  AudioState audioState;

  Elrivik(int argCount)
  {
    configuration.width = -1;
    configuration.height = -1;
    configuration.hideMouseCursor = true;
    configuration.title = "The nonstop Alaska experience";
  }

  double time;
  double timeOffset =0;
  int letterX;
  int letterY;

  FontMap font;

  public void setup()
  {
    imageLoader = new ImageLoader(gl3);
    imageLoader.start();

    // Buffers use a 16:9 height derived from width, not the window height. For example, 1920 wide
    // gives 1080.
    int adjustedHeight = (int)(width*0.5625);
    System.out.println("adjusted height: " + adjustedHeight);
    dashedLine = Image.loadFromFile(gl3, "data/images/dashed-line-01.png");
    font = FontImageMapManager.fontMap("data/fonts/SourceCodePro-Medium.ttf", 14);

    particleDynamics = new ParticleDynamics(gl3);
    logo = new Logo(gl3);
    barSwarmDeferred = new BarSwarmDeferred(gl3);
    floor = new Floor(gl3);
    cubes = new Cubes(gl3);
    grids = new Grids(gl3, 1280, 720);
    glyphScape = new GlyphScape(gl3, width, adjustedHeight);
    bezierSegments = new BezierSegments(gl3, width, adjustedHeight);
    terminal = new Terminal(gl3);
    radialGradient = new RadialGradient(gl3);
    cutter = new Cutter(gl3, width, adjustedHeight);
    rider = new Rider(gl3, imageLoader, width, adjustedHeight);
    noise = new Noise(gl3, width, adjustedHeight);
    handyZoom = new HandyZoom(gl3, width, adjustedHeight);

    dazzler = new PathDazzler(gl3);
    blur = new Blur(gl3, width, adjustedHeight);

    colors = ColorBuffer.create(gl3, width, adjustedHeight);
    depth = DepthBuffer.create(gl3, width, adjustedHeight);

    renderTarget = RenderTarget.create(gl3, width, adjustedHeight).attach(colors).attach(depth).unbindTarget();

    colorsPost = new ColorBuffer[2];
    renderTargetPost = new RenderTarget[2];
    for(int i = 0;i<2;++i) {
      colorsPost[i] = ColorBuffer.create(gl3, width, adjustedHeight, GL3.GL_RGBA32F);
      renderTargetPost[i] = RenderTarget.create(gl3, width, adjustedHeight).attach(colorsPost[i]).unbindTarget();
    }

    // A zero-length animation is queued only to fire the callback at once. The callback requeues
    // itself with complete(this), so the cycle repeats for as long as updateAnimation() is called.
    golState.animate("x", 0.0, 0).complete(new AnimationCompletedCallback()
    {
      @Override
      public void animationCompleted(Animatable animatable)
      {
        golState.delay((long)(500.0+Math.random()*500.0));
        golState.animate(index("opacity", golState.index), 1.0, 500, Easing.CubicInOut);
        golState.add("rotation", Math.random()-0.5, 1000, Easing.CubicInOut );
        if(time < 32) {
          golState.animate("scale", Math.random() * 2.0 + 1.5, 1000, Easing.CubicInOut);
          // hotX and hotY are scaled to 1280x720 and shifted to be relative to the centre. Jitter
          // is within ±170, so hotX 0.5 gives x between -170 and 170.
          golState.animate("x", 340 * (Math.random() - 0.5) + grids.hotX * 1280 - 640.0, 2500, Easing.CubicInOut);
          golState.animate("y", 340 * (Math.random() - 0.5) + grids.hotY * 720 - 360.0, 2500, Easing.CubicInOut);
        } else {
          golState.animate("scale", Math.random() * 1.0 + 1.5, 1000, Easing.CubicInOut);
        }


        // Adding 0 over 0 ms leaves x unchanged. It exists only to place the blip callback 2200 ms
        // into the queue.
        golState.delay(2200).add("x", 0.0, 0).complete(new AnimationCompletedCallback()
        {

          @Override
          public void animationCompleted(Animatable animatable)
          {
            soundSystem.playBlip("data/audio/blips/5.ogg", false, (float)(0.25 + Math.random()*0.25));
          }
        });
        golState.delay(300);
        if(time < 32) {
          golState.animate(index("radius", golState.index), 120.0 + Math.random() * 120.0, 500, Easing.CubicInOut);
        }
        golState.delay(400);
        golState.add("x", 0.0, 0).complete(new AnimationCompletedCallback()
        {

          @Override
          public void animationCompleted(Animatable animatable)
          {
            soundSystem.playBlip("data/audio/blips/1.ogg", false, 0.5f);
            if(time > 32) {
              // The argument is always true here, and always false in the call at the end of the
              // outer callback.
              cutter.randomizeCuts(time > 32);
            }
          }
        })
        .delay(-400)
        .delay(1000)
        .animate(index("radius", golState.index), 0.0, 2500, Easing.CubicInOut)
        .delay(1000)
        .animate(index("opacity", golState.index), 0.0, 1000, Easing.CubicInOut)
        .add("x", 0.0, 0)
        .complete(this);

        // The queued radius and opacity animations were keyed to this slot's name before the index
        // flips below, so this cycle's gradient keeps its own centre while the other slot fades.
        golState.gx[golState.index] = grids.hotX*1280;
        golState.gy[golState.index] = grids.hotY*720;

        // Alternates between slots 0 and 1, so one gradient can fade in while the previous one
        // fades out.
        golState.index = (golState.index + 1)%2;
        if(time < 32) {
          cutter.randomizeCuts(time > 32);
        }
      }
    });

    dazzlerState = new DazzlerState();
    dazzlerState.updateAnimation();
    // Self-repeating cycle: rise over 200 ms, hold 2000 to 5000 ms, fall over 100 ms.
    dazzlerState.animate("intensity", 0.0, 0).complete(new AnimationCompletedCallback()
    {

      @Override
      public void animationCompleted(Animatable animatable)
      {
        dazzler.next();
        soundSystem.playBlip("data/audio/blips/6.ogg", false, (float)(0.9 + Math.random()*0.2));
        dazzlerState.animate("intensity", 1.0, 200, Easing.CubicInOut)
        .delay((long) (Math.random() * 3000.0) + 2000)
        .animate("intensity", 0.0, 100)
        .complete(this);
      }
    });

    segmentsState.updateAnimation();
    segmentsState.animate("x", 0.0, 0).complete(new AnimationCompletedCallback()
    {

      @Override
      public void animationCompleted(Animatable animatable)
      {
        bezierSegments.next();
        // The next segment change comes every 3000 to 4000 ms.
        segmentsState.animate("x", 0.0, (long)(Math.random()*1000.0 + 3000)).complete(this);
        soundSystem.playBlip("data/audio/blips/9.ogg", false, (float)(0.95f + Math.random()*0.05));
      }
    });

    riderState = new RiderState();
    riderState.updateAnimation();
    riderState.animate("intensity", 0.0, 0).complete(new AnimationCompletedCallback()
    {
      @Override
      public void animationCompleted(Animatable animatable)
      {
        rider.next();
        soundSystem.playBlip("data/audio/blips/6.ogg", false, (float)(0.9 + Math.random()*0.2));
        // Hold time is 0 to 5000 ms, so a flash can end right after it peaks.
        riderState.animate("intensity", 1.0, 200, Easing.CubicInOut)
            .delay((long)(Math.random() * 5000.0))
            .animate("intensity", 0.0, 100)
            .complete(this);
      }
    });

    audioState = new AudioState();
    audioState.updateAnimation(0);
    audioState.beepsPitch = 1.0;

    // Marks are absolute. Each waitUntil moves the queue to that many milliseconds after start,
    // and the animations after it begin together.
    audioState.waitUntil(11000);
    audioState.animate("rumble0Gain", 1.0, 3000, Easing.CubicInOut);
    audioState.animate("rumble1Gain", 1.0, 3000, Easing.CubicInOut);

    audioState.waitUntil(33000);
    audioState.animate("beepsGain", 1.0, 12000, Easing.CubicInOut);

    audioState.waitUntil(79000);
    audioState.animate("beepsPitch",0.95, 12000, Easing.CubicInOut);
    audioState.animate("rumble0Gain", 1.0, 12000, Easing.CubicInOut);
    audioState.animate("rumble1Gain", 1.0, 12000, Easing.CubicInOut);
    audioState.animate("rumble0Pitch",0.95, 12000, Easing.CubicInOut);
    audioState.animate("rumble1Pitch",0.95, 12000, Easing.CubicInOut);

    audioState.waitUntil(110000);
    audioState.animate("beepsPitch",0.925, 12000, Easing.CubicInOut);

    audioState.waitUntil(135000);
    audioState.animate("beepsPitch",0.9, 12000, Easing.CubicInOut);
    audioState.animate("beepsGain", 0.0, 12000, Easing.CubicInOut);

    audioState.waitUntil(160000);
    audioState.animate("beepsPitch",0.0, 12000, Easing.CubicInOut);
    audioState.animate("rumble0Pitch",0.0, 12000, Easing.CubicInOut);
    audioState.animate("rumble1Pitch",0.0, 12000, Easing.CubicInOut);

    audioState.waitUntil(169000);
    // A zero-length change at 169 s serves only to trigger the announcement.
    audioState.animate("beepsPitch",0.0, 0).complete(new AnimationCompletedCallback()
    {
      @Override
      public void animationCompleted(Animatable animatable)
      {
        soundSystem.playBlip("data/audio/blips/anouncement.ogg", false, 1.0f);
      }
    });

    // soundSystem is created only after the callbacks above that call it, so those callbacks must
    // not fire before this line runs.
    rider.preload();

    // draw() drives sources 0, 1 and 2 as beeps, rumble0 and rumble1, so keep these three
    // playSound calls in this order.
    soundSystem = new Player();
    soundSystem.playSound("data/audio/drones/drone-002.ogg", true, 1.2f);
    soundSystem.playSound("data/audio/drones/drone-001.ogg", true, 1.2f);
    soundSystem.playSound("data/audio/drones/drone-001.ogg", true, 1.0f);
  }

  public void keyPressed(KeyEvent keyEvent)
  {
    if(keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
      window.destroy();
    if(keyEvent.getKeyCode() == KeyEvent.VK_RIGHT) {
      timeOffset += 5.0;
    }
    else if(keyEvent.getKeyCode() == KeyEvent.VK_LEFT) {
      timeOffset -= 5.0;
    }
  }

  /**
   * Builds the property path used to animate one array element. For example, index("radius", 1)
   * gives "radius[1]".
   */
  public static String index(String name, int i)
  {
    return name + "[" + i + "]";
  }

  /**
   * Evaluated once per run, giving a number from 1000 to 9999.
   */
  String text = "flight LN" + (int)(1000+Math.random()*9000);

  public void draw()
  {
    double rh = width * 0.5625;

    // Centres the 16:9 area vertically. When the window is shorter than rh, the offset clamps to
    // 0.
    double letterY = Math.max(0,(height- rh)/2.0);
    gl3.glViewport(0,(int)letterY,width,(int)rh );


    Writer writer = new Writer(gl3);
    // Scenes draw in fixed 1280x720 units whatever the real viewport size.
    Matrix44 ortho = Transforms.ortho(0, 1280, 720, 0, -1, 1);

    audioState.updateAnimation((long)(seconds()*1000.0));

    soundSystem.getSource(0).setPitch((float)audioState.beepsPitch);
    soundSystem.getSource(1).setPitch((float)audioState.rumble0Pitch);
    soundSystem.getSource(2).setPitch((float)audioState.rumble1Pitch);

    soundSystem.getSource(0).setGain((float)audioState.beepsGain);
    soundSystem.getSource(1).setGain((float)audioState.rumble0Gain);
    soundSystem.getSource(2).setGain((float)audioState.rumble1Gain);

    background(Color.BLACK);


    Matrix44 projection = Transforms.perspective(90.0, 1280.0 / 720.0, 0.1, 100.0);
    // The camera orbits the origin at radius 1, one turn every 2π/0.1 ≈ 63 s, at a height between
    // 0 and 1.2.
    double ex = Math.cos(seconds()*0.1)*1;
    double ez = Math.sin(seconds()*0.1)*1;
    double ey = 0.6+0.6*Math.sin(seconds()*0.4324);

    Matrix44 modelView = Transforms.lookAt(new Vector3(ex,ey,ez),new Vector3(0,0,0),new Vector3(0,1,0));

    // Scene selection uses time, which the arrow keys shift by 5 s steps. The audio timeline reads
    // seconds() directly, so it does not shift with them.
    time = seconds() + timeOffset;

    // The time ranges below do not overlap, so at most one scene draws per frame.
    if(time >= 0.0 && time < 15.0) {
      background(new Color(209/255.0, 221/255.0, 221/255.0, 1));
      logo.draw(ortho, Matrix44.Identity);
      if(time > 10.0) {
        writer.projection(ortho);
        writer.modelView(Matrix44.Identity);
        writer.font(font);
        double w = writer.textWidth(text);
        writer.fill(Color.BLACK);
        writer.cursor(1280 / 2.0 - w / 2.0, 360.0);
        GLError.check(gl3);
        writer.text(text);
      }
    }

    if(time >= 15.0 && time < 22.0) {
        background(Color.BLACK);
        terminal.draw(drawer, ortho, time - 15);
    }

    if(time > 22.0 && time < 55.0) {
      background(new Color(209/255.0, 221/255.0, 221/255.0, 1));
      golState.updateAnimation();

      renderTarget.bindTarget();
      // This clears the offscreen target. The call above cleared the screen.
      background(new Color(209/255.0, 221/255.0, 221/255.0, 1));

      // Pans by the animated offset, then rotates 45° and scales about the screen centre.
      modelView = Linear.multiply(
              Transforms.translate(new Vector3(1280 / 2.0, 720 / 2.0, 0.0)),
              Transforms.scale(golState.scale),
              Transforms.rotateZ(Math.PI * 0.25),
              Transforms.translate(new Vector3(-1280 / 2.0, -720 / 2.0, 0.0)),
              Transforms.translate(new Vector3(-golState.x, -golState.y, 0.0))

      );
      // The eighth power keeps the grid faint until beeps are near full gain. For example, 0.5
      // gives about 0.004.
      grids.draw(ortho, modelView, Math.pow(audioState.beepsGain, 8.0));
      for(int i = 0;i<2;++i) {
        Vector4[] gradient = new Vector4[]{
                new Vector4(57.0/255.0, 12.0/255.0, 11.0/255.0, 1.0*golState.opacity[i]),
            new Vector4(72/255.0, 62.0/255.0, 68.0/255.0, 1.0*golState.opacity[i]),
            new Vector4(71.0/255.0, 165/255.0, 188/255.0, 1.0*golState.opacity[i]),
            new Vector4(1, 1, 1, 0),
        };

        radialGradient.draw(ortho, modelView, golState.radius[i], golState.gx[i], golState.gy[i], gradient);
        GLError.check(gl3);
      }
      renderTarget.unbindTarget();

      double scrollOffset =0;
      if(time > 35) {
        // The offset jumps from 0 to 17.5 at 35 s, then grows by 0.5 per second.
        scrollOffset = time * 0.5;
      }
      cutter.draw(ortho, Matrix44.Identity, colors, null, scrollOffset);

      if(time > 35) {
        drawer.ortho(0,1280,720,0,-1,1);
        drawer.fill(Color.BLACK);
        drawer.stroke(Color.BLACK);
        // Square-root rise: 720 at 39 s and about 1610 at 55 s.
        double altitude = Math.pow((time-35)/4.0,0.5)*720;
        Writer writer2 = new Writer(gl3);
        writer2.projection(ortho);
        // Rotates -90° about the screen centre so the text reads vertically.
        writer2.modelView(Linear.multiply(Transforms.translate(new Vector3(640, 360, 0)), Transforms.rotateZ(-Math.PI * 0.5), Transforms.translate(new Vector3(-640, -360, 0))));
        writer2.font(font);
        writer2.fill(Color.BLACK);
        writer2.cursor(altitude, -260);
        writer2.text("ALT/" + String.format("%.2f", altitude));
      }
    }

    if(time >= 55.0 && time < 85.0) {
      segmentsState.updateAnimation();
      background(new Color(209/255.0, 221/255.0, 221/255.0, 1));
      bezierSegments.draw(ortho, time);
    }

    if(time > 85 && time < 115) {
      background(Color.BLACK);
      double f = Math.cos(seconds());
      Vector4[] gradient = new Vector4[]{
              new Vector4(1, 1, 1, 1),
              new Vector4(0, 0, 0, 1),
              new Vector4(f*209/255.0, f*221/255.0, f*221/255.0, 1),
              new Vector4(0, 0, 0, 0),
      };
      radialGradient.draw(ortho, Matrix44.Identity, 200+Math.cos(seconds()*0.5)*50, 1280/2.0, 720/2.0,gradient);
      particleDynamics.draw(projection,modelView,time);
    }

    if(time >= 115 && time < 140) {
      background(Color.BLACK);
      riderState.updateAnimation();
      renderTarget.bindTarget();
      Matrix44 perspective = Transforms.perspective(120.0,16.0/9.0, 0.1, 100.0);
      Matrix44 view = Transforms.rotateY(time*0.02).multiply(Transforms.rotateZ(time*0.05));
      background(Color.BLACK);
      rider.draw(perspective, view, time, riderState.intensity);
      // The noise overlay uses the real buffer size rather than 1280x720 units.
      noise.draw(Transforms.ortho(0,width,rh,0,-1,1), 1.0);

      renderTarget.unbindTarget();
      // Re-applies the letterboxed viewport before the offscreen image is composited to the
      // screen.
      gl3.glViewport(0,(int)letterY,width, (int)rh);
      blur.draw(ortho, colors, time);
    }

    if(time >= 140 && time <= 165) {
      dazzlerState.updateAnimation();
      background(Color.BLACK);
      drawer.ortho(0,1280,720,0,-1,1);
      drawer.draw(dashedLine.texture, 0,0,1280,720);
      dazzler.draw(ortho, Matrix44.Identity, time, dazzlerState.intensity);
    }

    if(time > 169.0 && time < 173) {
      background(Color.BLACK);
      Writer leftWriter = new Writer(gl3);
      leftWriter.projection(ortho);
      leftWriter.modelView(Linear.multiply(Transforms.translate(new Vector3(640, 360, 0)), Transforms.rotateZ(-Math.PI * 0.5), Transforms.translate(new Vector3(-640, -360, 0))));
      leftWriter.font(font);
      leftWriter.fill(new Color(209/255.0, 221/255.0, 221/255.0));
      double w = leftWriter.textWidth("EXIT/LEFT");
      leftWriter.cursor(1280/2.0-w/2.0, -260);
      leftWriter.text("EXIT/LEFT");

      Writer rightWriter = new Writer(gl3);
      rightWriter.projection(ortho);
      rightWriter.modelView(Linear.multiply(Transforms.translate(new Vector3(640, 360, 0)), Transforms.rotateZ(Math.PI * 0.5), Transforms.translate(new Vector3(-640, -360, 0))));
      rightWriter.font(font);
      rightWriter.fill(new Color(209/255.0, 221/255.0, 221/255.0));
      w = rightWriter.textWidth("EXIT/RIGHT");
      rightWriter.cursor(1280/2.0-w/2.0, -260);
      rightWriter.text("EXIT/RIGHT");
    }

    // The flag keeps destroy() from being called on later frames.
    if(time > 174.0 && exit == false) {
      window.destroy();
      exit = true;
    }
  }

  public static void main(String[] args)
  {
    SketchGL3.run(new Elrivik(args.length));
  }
}
