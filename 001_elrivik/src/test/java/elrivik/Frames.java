package elrivik;

import java.nio.ByteBuffer;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import javax.media.opengl.GL;

import net.caltebex.rndr.sketch.SketchGL3;

/**
 * Starts a sketch as its main() does and reads back what it draws, for tests run on a 1280x720
 * screen (xvfb-run -s "-screen 0 1280x720x24"). Frames are 0xRRGGBB, row 0 at the top.
 */
public class Frames {

    /** Runs the sketch and waits until its first frame has been set up and drawn. */
    public static void start(SketchGL3 sketch) throws Exception {
        SketchGL3.run(sketch);
        long until = System.currentTimeMillis() + 180000;
        while (sketch.drawer == null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        onFrame(sketch, () -> { });
    }

    /** Runs on the GL thread right after the next frame is drawn. */
    public static void onFrame(SketchGL3 sketch, Runnable runnable) {
        sketch.window.invoke(true, drawable -> {
            runnable.run();
            return true;
        });
    }

    public static int[] read(SketchGL3 sketch) {
        int w = sketch.width, h = sketch.height;
        int[] frame = new int[w * h];
        onFrame(sketch, () -> {
            ByteBuffer bytes = ByteBuffer.allocateDirect(frame.length * 4);
            sketch.gl3.glReadPixels(0, 0, w, h, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, bytes);
            for (int i = 0; i < frame.length; i++) {
                int p = ((h - 1 - i / w) * w + i % w) * 4;
                frame[i] = (bytes.get(p) & 0xff) << 16 | (bytes.get(p + 1) & 0xff) << 8 | bytes.get(p + 2) & 0xff;
            }
        });
        return frame;
    }

    /** Reads frames until one matches, for at most the given seconds. */
    public static boolean within(SketchGL3 sketch, double seconds, Predicate<int[]> match) throws InterruptedException {
        long until = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < until) {
            if (match.test(read(sketch))) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    public static IntPredicate near(int rgb, int tolerance) {
        return c -> Math.abs((c >> 16 & 0xff) - (rgb >> 16 & 0xff)) <= tolerance
                && Math.abs((c >> 8 & 0xff) - (rgb >> 8 & 0xff)) <= tolerance
                && Math.abs((c & 0xff) - (rgb & 0xff)) <= tolerance;
    }

    /** Pixels of a 1280 wide frame in [x0,x1) x [y0,y1) that match. */
    public static int count(int[] frame, int x0, int y0, int x1, int y1, IntPredicate match) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                n += match.test(frame[y * 1280 + x]) ? 1 : 0;
            }
        }
        return n;
    }

    public static int count(int[] frame, IntPredicate match) {
        return count(frame, 0, 0, 1280, 720, match);
    }
}
