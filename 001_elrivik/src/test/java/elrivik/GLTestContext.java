/*
 * Creates a pbuffer-backed GL3 context, makes it current on the constructing thread, and offers
 * float upload and read-back helpers; GL calls on gl3, and destroy(), are meant to run on that
 * thread.
 */
package elrivik;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLDrawableFactory;
import javax.media.opengl.GLOffscreenAutoDrawable;
import javax.media.opengl.GLProfile;

import net.caltebex.rndr.fbo.ColorBuffer;

/**
 * An offscreen GL3 context for tests (run under xvfb-run) whose screen is width by height. Pixel
 * arrays are RGBA floats, row 0 at the bottom.
 */
public class GLTestContext {

    public final GL3 gl3;
    private final GLOffscreenAutoDrawable drawable;

    public GLTestContext(int width, int height) {
        GLProfile profile = GLProfile.get("GL3");
        GLCapabilities capabilities = new GLCapabilities(profile);
        // a pbuffer rather than an FBO, so that binding framebuffer 0 draws to this screen
        capabilities.setPBuffer(true);
        // A null device and chooser take the factory defaults; width and height size the pbuffer
        // that readScreen reads.
        drawable = GLDrawableFactory.getFactory(profile).createOffscreenAutoDrawable(null, capabilities, null, width, height);
        // Displays once so the drawable and its context exist before makeCurrent.
        drawable.display();
        drawable.getContext().makeCurrent();
        gl3 = drawable.getGL().getGL3();
    }

    /**
     * rgba holds width*height*4 floats; native byte order matches what GL reads from direct
     * buffers.
     */
    public ColorBuffer buffer(int width, int height, float[] rgba) {
        ColorBuffer buffer = ColorBuffer.create(gl3, width, height, GL3.GL_RGBA32F);
        ByteBuffer bb = ByteBuffer.allocateDirect(rgba.length * 4).order(ByteOrder.nativeOrder());
        bb.asFloatBuffer().put(rgba);
        buffer.write(gl3, bb, GL.GL_FLOAT);
        return buffer;
    }

    public float[] read(ColorBuffer buffer) {
        // 16 bytes per pixel is four 32-bit floats, whatever the buffer's internal format.
        FloatBuffer fb = ByteBuffer.allocateDirect(buffer.width * buffer.height * 16).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.bindTexture(gl3);
        gl3.glGetTexImage(GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, GL.GL_FLOAT, fb);
        gl3.glBindTexture(GL.GL_TEXTURE_2D, 0);
        float[] pixels = new float[fb.capacity()];
        fb.get(pixels);
        return pixels;
    }

    public float[] readScreen(int width, int height) {
        FloatBuffer fb = ByteBuffer.allocateDirect(width * height * 16).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Reads the framebuffer currently bound for reading, the pbuffer itself when no target is
        // bound.
        gl3.glReadPixels(0, 0, width, height, GL.GL_RGBA, GL.GL_FLOAT, fb);
        float[] pixels = new float[fb.capacity()];
        fb.get(pixels);
        return pixels;
    }

    /**
     * Example: width 128, x 2, y 1, channel 0 is index (1*128+2)*4 = 520.
     */
    public static float at(float[] pixels, int width, int x, int y, int channel) {
        return pixels[(y * width + x) * 4 + channel];
    }

    public void destroy() {
        drawable.getContext().release();
        drawable.destroy();
    }
}
