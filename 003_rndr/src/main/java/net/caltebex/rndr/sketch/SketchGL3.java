/*
 * Runs a user sketch in a JOGL GL3 window. run builds the window from a Configuration, registers
 * the sketch as GL, mouse and key listener, and starts an FPSAnimator that calls display each
 * frame. Until run finishes, frames are only cleared to black. After that, display calls setup
 * once and draw on every frame. The ready flag and the animator are static and shared by every
 * instance, so run, display and quit all act on the window that run started last.
 */
package net.caltebex.rndr.sketch;

import com.jogamp.newt.MonitorDevice;
import com.jogamp.newt.event.KeyEvent;
import com.jogamp.newt.event.KeyListener;
import com.jogamp.newt.event.MouseEvent;
import com.jogamp.newt.event.MouseListener;
import com.jogamp.newt.event.WindowAdapter;
import com.jogamp.newt.event.WindowEvent;
import com.jogamp.newt.opengl.GLWindow;
import com.jogamp.opengl.util.FPSAnimator;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.nativewindow.util.DimensionImmutable;
import javax.media.opengl.GL;
import javax.media.opengl.GL3;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;

import net.caltebex.rndr.Configuration;
import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.draw.DrawerGL3;

public class SketchGL3 implements GLEventListener, MouseListener, KeyListener {
    /**
     * Static so that quit and the window-close handler can reach the animator created by the
     * latest run call.
     */
    private static FPSAnimator animator;

    /**
     * run replaces it with any non-null configuration passed there, and may write the monitor size
     * into it.
     */
    public Configuration configuration = new Configuration();

    /**
     * Null until the first ready frame, so background works only from setup or draw onward.
     */
    public GLAutoDrawable drawable;
    /**
     * Reset right after setup returns, so seconds counts from the start of drawing rather than
     * from construction.
     */
    public long start = System.currentTimeMillis();

    /**
     * Copied from configuration on every ready frame, so they pick up a fullscreen size that run
     * read from the monitor.
     */
    public int width;
    public int height;

    public GLWindow window;

    public DrawerGL3 drawer;

    /**
     * Cleared after the first ready frame so that the drawer and setup run only once.
     */
    private boolean firstFrame = true;


    public void setup() {

    }

    public void draw() {

    }
    

    public SketchGL3() {

    }

    /**
     * Elapsed time in fractional seconds; for example, 2500 ms after start it returns 2.5.
     */
    public double seconds() {
        return (System.currentTimeMillis() - start) / 1000.0;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseWheelMoved(MouseEvent e) {
    }

    /**
     * Set by run only after the listeners and the animator exist, so frames rendered earlier only
     * clear the screen.
     */
    private static boolean ready = false;

    @Override
    final public void display(GLAutoDrawable autoDrawable) {
        if (!ready) {
            GL gl = autoDrawable.getGL();
            gl.glClearColor(0, 0, 0, 1);
            gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT | GL.GL_STENCIL_BUFFER_BIT);
        }
        // On the first ready frame this block and the next both run, so draw follows setup in the
        // same frame.
        if (firstFrame && ready) {
            drawable = autoDrawable;
            width = configuration.width;
            height = configuration.height;

            // Taken from the window here, while later frames take it from the callback's drawable.
            gl3 = window.getGL().getGL3();
            drawer = new DrawerGL3(gl3, width, height);
            setup();
            start = System.currentTimeMillis();
            firstFrame = false;
        }
        if (ready) {
            width = configuration.width;
            height = configuration.height;

            // Refreshed on every frame so that draw sees the GL3 object of the current callback.
            gl3 = autoDrawable.getGL().getGL3();
            draw();
        }
    }

    public GL3 gl3;

    @Override
    public final void dispose(GLAutoDrawable autoDrawable) {
    }

    @Override
    public final void init(GLAutoDrawable autoDrawable) {
    }

    @Override
    public final void reshape(GLAutoDrawable autoDrawable, int x, int y, int width, int height) {
    }

    /**
     * Clears the color, depth and stencil buffers together, so anything drawn earlier in the frame
     * is erased.
     */
    public final void background(Color color) {
        background(color.r, color.g, color.b, color.a);
    }

    /**
     * Each component is narrowed to float for glClearColor; relies on drawable, which display sets
     * before calling setup.
     */
    public final void background(double r, double g, double b, double a) {
        GL gl = drawable.getGL();

        gl.glClearColor((float) r, (float) g, (float) b, (float) a);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT | GL.GL_STENCIL_BUFFER_BIT);
    }

    public static final void run(SketchGL3 sketch) {
        run(sketch, null);
    }

    /**
     * A null configuration falls back to the sketch's own; any other becomes the sketch's own. Its
     * width and height may be overwritten below.
     */
    public static final void run(SketchGL3 sketch, Configuration configuration) {
        // A hardware-accelerated GL3 profile with 24 depth bits and 8 stencil bits, the buffers
        // that background clears along with color.
        GLProfile glp = GLProfile.get(GLProfile.GL3);
        GLCapabilities caps = new GLCapabilities(glp);
        caps.setHardwareAccelerated(true);
        caps.setDepthBits(24);
        caps.setStencilBits(8);

        final GLWindow window = GLWindow.create(caps);


        sketch.window = window;

        if (configuration == null) {
            configuration = sketch.configuration;
        }
        sketch.configuration = configuration;

        // Each entry maps a logger name to a level name; Level.parse throws
        // IllegalArgumentException for an unknown name, which aborts run.
        for (String s : sketch.configuration.logLevels.keySet()) {
            String level = sketch.configuration.logLevels.get(s);
            System.out.println("setting loglevel " + s + " to " + Level.parse(level));
            Logger.getLogger(s).setLevel(Level.parse(level));
        }

        window.setTitle(sketch.getClass().getName());

        // Replaces the class-name title set just above.
        window.setTitle(configuration.title);
        if (configuration.hideWindowDecorations) {
            window.setUndecorated(true);
        }
        window.addGLEventListener(sketch);

        window.addMouseListener(sketch);
        window.addKeyListener(sketch);

        window.setVisible(true);

        // A width or height of -1 selects fullscreen at the main monitor's current resolution,
        // written back into the configuration so that display uses it.
        if ((configuration.width == -1) || (configuration.height == -1)) {
            // no explicit size: take the main monitor's resolution and go fullscreen
            System.out.println("getting this fullscreen thing");
            MonitorDevice mon = window.getMainMonitor();
            DimensionImmutable res = mon.getCurrentMode().getSurfaceSize().getResolution();

            configuration.width = res.getWidth();
            configuration.height = res.getHeight();
            configuration.fullscreen = true;
        } else {
            // Size and position are applied only in windowed mode.
            window.setSize(configuration.width, configuration.height);
            window.setTopLevelPosition(configuration.left, configuration.top);
        }

        window.setFullscreen(configuration.fullscreen);

        if (configuration.hideMouseCursor) {
            window.setPointerVisible(false);
        }

        // Runs at configuration.fps, and the true argument asks for fixed-rate scheduling.
        animator = new FPSAnimator(window, configuration.fps, true);
        window.addWindowListener(new WindowAdapter() {
                                     @Override
                                     public void windowDestroyNotify(WindowEvent e) {
                                         // Stops the animator and exits on a fresh thread instead
                                         // of the thread that delivers the close event.
                                         new Thread() {
                                             public void run() {
                                                 animator.stop();
                                                 System.exit(0);
                                             }
                                         }.start();
                                     }
                                 }
        );

        // Set last, so display calls setup only once the window and the animator are fully
        // configured.
        ready = true;
        animator.start();
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent keyEvent) {

    }

    /**
     * Only stops the shared animator; it does not close the window or exit.
     */
    public void quit() {
        animator.stop();
    }
}
