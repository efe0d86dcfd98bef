package elrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.function.IntPredicate;

import javax.media.opengl.GL;

import com.jogamp.newt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import net.caltebex.rndr.sketch.SketchGL3;

/**
 * The demo as its main() starts it, on a 1280x720 screen (xvfb-run -s "-screen 0 1280x720x24"),
 * so one screen pixel is one scene unit. Scenes are reached through the time offset the arrow keys
 * move.
 */
public class ElrivikTest {
    static Elrivik demo;

    @BeforeClass
    public static void start() throws Exception {
        demo = new Elrivik(0);
        SketchGL3.run(demo);
        long until = System.currentTimeMillis() + 180000;
        while (demo.soundSystem == null && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertEquals(1280, demo.width);
        assertEquals(720, demo.height);
    }

    /** Runs on the GL thread between frames. */
    static void onFrame(Runnable runnable) {
        demo.window.invoke(true, drawable -> {
            runnable.run();
            return true;
        });
    }

    /** Draws a frame at the given scene time and returns it as 0xRRGGBB, row 0 at the top. */
    static int[] frameAt(double sceneTime) {
        onFrame(() -> demo.timeOffset = sceneTime - demo.seconds());
        int[] frame = new int[1280 * 720];
        onFrame(() -> {
            ByteBuffer bytes = ByteBuffer.allocateDirect(frame.length * 4);
            demo.gl3.glReadPixels(0, 0, 1280, 720, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, bytes);
            for (int i = 0; i < frame.length; i++) {
                int row = 719 - i / 1280;
                int p = (row * 1280 + i % 1280) * 4;
                frame[i] = (bytes.get(p) & 0xff) << 16 | (bytes.get(p + 1) & 0xff) << 8 | bytes.get(p + 2) & 0xff;
            }
        });
        return frame;
    }

    static IntPredicate near(int rgb, int tolerance) {
        return c -> Math.abs((c >> 16 & 0xff) - (rgb >> 16 & 0xff)) <= tolerance
                && Math.abs((c >> 8 & 0xff) - (rgb >> 8 & 0xff)) <= tolerance
                && Math.abs((c & 0xff) - (rgb & 0xff)) <= tolerance;
    }

    /** Pixels in the rectangle [x0,x1) x [y0,y1) of scene units that match. */
    static int count(int[] frame, int x0, int y0, int x1, int y1, IntPredicate match) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                n += match.test(frame[y * 1280 + x]) ? 1 : 0;
            }
        }
        return n;
    }

    static int count(int[] frame, IntPredicate match) {
        return count(frame, 0, 0, 1280, 720, match);
    }

    /** Draws frames at the scene time until one matches, for at most the given seconds. */
    static boolean within(double seconds, double sceneTime, java.util.function.Predicate<int[]> match) throws Exception {
        long until = System.currentTimeMillis() + (long) (seconds * 1000);
        double offset = sceneTime - demo.seconds();
        while (System.currentTimeMillis() < until) {
            if (match.test(frameAt(demo.seconds() + offset))) {
                return true;
            }
            Thread.sleep(200);
        }
        return false;
    }

    static final IntPredicate BLACK = near(0x000000, 24);

    @Test
    public void logoStripesThenFlightTextOnTheLightBackground() throws Exception {
        // The stripes run on the wall clock from setup: all five are in place from 6 s to 7 s.
        while (demo.seconds() < 6.2) {
            Thread.sleep(50);
        }
        int[] logo = frameAt(5);
        assertTrue(count(logo, near(0xd1dddd, 2)) > 100000);
        for (int fill : new int[]{0x390c0b, 0x483e44, 0x47a5bc, 0x8a3a2e}) {
            assertTrue(count(logo, near(fill, 6)) > 5000);
        }
        assertEquals(0, count(logo, 500, 330, 780, 370, BLACK));

        int[] text = frameAt(12);
        assertTrue(count(text, 560, 340, 720, 365, BLACK) > 40);
        assertEquals(0, count(text, 0, 340, 500, 365, BLACK) + count(text, 780, 340, 1280, 365, BLACK));
    }

    @Test
    public void terminalShowsTealLinesOnBlack() {
        int[] frame = frameAt(18);
        assertTrue(count(frame, BLACK) > 600000);
        assertTrue(count(frame, c -> (c & 0xff) > 120 && (c >> 16 & 0xff) < (c & 0xff) - 40) > 500);
    }

    @Test
    public void rightMovesTheSceneTimeByFiveSeconds() throws Exception {
        double before = demo.timeOffset;
        demo.window.enqueueEvent(true, KeyEvent.create(KeyEvent.EVENT_KEY_PRESSED, demo.window, System.currentTimeMillis(), 0,
                KeyEvent.VK_RIGHT, KeyEvent.VK_RIGHT, '\0'));
        assertEquals(before + 5.0, demo.timeOffset, 1e-9);
        demo.window.enqueueEvent(true, KeyEvent.create(KeyEvent.EVENT_KEY_PRESSED, demo.window, System.currentTimeMillis(), 0,
                KeyEvent.VK_LEFT, KeyEvent.VK_LEFT, '\0'));
        assertEquals(before, demo.timeOffset, 1e-9);
    }

    @Test
    public void soundTimelineFadesTheRumblesInAt11AndTheBeepsAt33Seconds() {
        double[] gains = new double[6];
        onFrame(() -> {
            Elrivik.AudioState audio = demo.audioState;
            audio.updateAnimation(10900);
            gains[0] = audio.rumble0Gain;
            audio.updateAnimation(14100);
            gains[1] = audio.rumble1Gain;
            gains[2] = audio.beepsGain;
            audio.updateAnimation(32900);
            gains[3] = audio.beepsGain;
            audio.updateAnimation(39000);
            gains[4] = audio.beepsGain;
            audio.updateAnimation(45100);
            gains[5] = audio.beepsGain;
        });
        assertEquals(0.0, gains[0], 0);
        assertEquals(1.0, gains[1], 0);
        assertEquals(0.0, gains[2], 0);
        assertEquals(0.0, gains[3], 0);
        assertEquals(0.5, gains[4], 0.05);
        assertEquals(1.0, gains[5], 0);
    }
}
