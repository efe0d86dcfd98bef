/*
 * Runs one demo for the whole class and checks each scene by counting pixels of read-back frames
 * that match colour predicates. A scene time is set by a GL-thread task that writes timeOffset,
 * and frames are read by later GL-thread tasks, so each read follows the change it tests. The demo
 * and its state, such as a moved offset or a cancelled blink cycle, carry from one test to the
 * next in name order.
 */
package elrivik;

import static elrivik.Frames.count;
import static elrivik.Frames.near;
import static elrivik.Frames.onFrame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.IntPredicate;

import com.jogamp.newt.event.KeyEvent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The demo as its main() starts it, on a 1280x720 screen, so one screen pixel is one scene unit.
 * Scenes are reached through the time offset that the arrow keys move. The audio test runs first:
 * it brings the beeps up, which the grid scene needs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ElrivikTest {
    static Elrivik demo;

    /**
     * Each channel at most 24 away from zero.
     */
    static final IntPredicate BLACK = near(0x000000, 24);
    /**
     * Within 3 per channel of 0xd1dddd, tight enough that tinted pixels fall outside it.
     */
    static final IntPredicate LIGHT = near(0xd1dddd, 3);

    /**
     * Frames.count and ride() index with a 1280 stride up to row 720, so these checks stop the
     * class early on a screen of another size.
     */
    @BeforeClass
    public static void start() throws Exception {
        demo = new Elrivik(0);
        Frames.start(demo);
        assertEquals(1280, demo.width);
        assertEquals(720, demo.height);
    }

    /**
     * The offset is computed on the GL thread from seconds() read there, so the next frame shows
     * about the requested time; e.g. time 40 at seconds() 12.3 gives an offset of 27.7.
     */
    static void sceneTime(double time) {
        onFrame(demo, () -> demo.timeOffset = time - demo.seconds());
    }

    /**
     * Frames.read queues its own GL task after the offset task, so the frame it reads already uses
     * the new time.
     */
    static int[] frameAt(double time) {
        sceneTime(time);
        return Frames.read(demo);
    }

    /**
     * With true, enqueueEvent waits until the event has been dispatched, so a test can check
     * timeOffset right after pressing.
     */
    static void press(short key) {
        demo.window.enqueueEvent(true, KeyEvent.create(KeyEvent.EVENT_KEY_PRESSED, demo.window, System.currentTimeMillis(), 0, key, key, '\0'));
    }

    /**
     * Calls updateAnimation directly with millisecond times, bypassing the scene clock. The
     * samples bracket each fade: 10.9 s before the rumbles start, 14.1 s after the second is full,
     * 32.9 s before the beeps start, 39 s near the middle of their fade and 45.1 s after it ends.
     */
    @Test
    public void audioTimelineFadesTheRumblesInAt11AndTheBeepsAt33Seconds() {
        double[] gains = new double[6];
        onFrame(demo, () -> {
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

    /**
     * Right adds 5.0 to the offset and left takes it back, leaving the value the test began with.
     */
    @Test
    public void keysRightAndLeftMoveTheSceneTimeByFiveSeconds() {
        double before = demo.timeOffset;
        press(KeyEvent.VK_RIGHT);
        assertEquals(before + 5.0, demo.timeOffset, 1e-9);
        press(KeyEvent.VK_LEFT);
        assertEquals(before, demo.timeOffset, 1e-9);
    }

    @Test
    public void scene00LogoStripesThenFlightText() throws Exception {
        // The stripes run on the wall clock from setup: all five are in place from 6 s to 7 s.
        while (demo.seconds() < 6.2) {
            Thread.sleep(50);
        }
        int[] logo = frameAt(5);
        assertTrue(count(logo, LIGHT) > 100000);
        for (int fill : new int[]{0x390c0b, 0x483e44, 0x47a5bc, 0x8a3a2e}) {
            assertTrue(count(logo, near(fill, 6)) > 5000);
        }
        // The band 500..780 by 330..370 is where the flight text appears at 12 s; at 5 s it must
        // hold no black.
        assertEquals(0, count(logo, 500, 330, 780, 370, BLACK));

        int[] text = frameAt(12);
        assertTrue(count(text, 560, 340, 720, 365, BLACK) > 40);
        assertEquals(0, count(text, 0, 340, 500, 365, BLACK) + count(text, 780, 340, 1280, 365, BLACK));
    }

    @Test
    public void scene15TerminalShowsTealLinesOnBlack() {
        int[] frame = frameAt(18);
        assertTrue(count(frame, BLACK) > 600000);
        // Teal here means blue above 120 and red at least 40 below blue; green is not checked.
        assertTrue(count(frame, c -> (c & 0xff) > 120 && (c >> 16 & 0xff) < (c & 0xff) - 40) > 500);
    }

    @Test
    public void scene22GradientBloomsThenGridCellsShowOnceBeepsAreUp() throws Exception {
        // Each bloom is centred on a random hot point, and its red centre can fall off screen, so
        // up to three windows of blooms are looked at.
        boolean bloomed = false;
        for (int i = 0; i < 3 && !bloomed; i++) {
            // Setting the time again on each pass restarts the bloom window; the loop ends as soon
            // as one window matches.
            sceneTime(23);
            bloomed = Frames.within(demo, 8, frame -> count(frame, LIGHT) > 100000
                    && count(frame, c -> (c & 0xff) > (c >> 16 & 0xff) + 80) > 1000
                    && count(frame, c -> (c >> 16 & 0xff) > 2 * (c >> 8 & 0xff) + 10) > 500);
        }
        assertTrue(bloomed);
        // At 40 s the grid cells show as pixels within 80 of black, right of x 100.
        sceneTime(40);
        assertTrue(Frames.within(demo, 8, frame -> count(frame, 100, 0, 1280, 720, near(0x000000, 80)) > 100));
    }

    @Test
    public void scene55GlyphStripsAlongTheSegmentPaths() throws Exception {
        sceneTime(60);
        assertTrue(Frames.within(demo, 5, frame -> count(frame, LIGHT) > 100000
                && count(frame, 100, 0, 1280, 720, near(0x000000, 80)) > 2000));
    }

    @Test
    public void scene85ParticleLightMovesOnBlack() throws Exception {
        // Two frames 300 ms apart; a pixel counts as moved when its blue changes by more than 30.
        int[] first = frameAt(100);
        Thread.sleep(300);
        int[] second = Frames.read(demo);
        assertTrue(count(first, BLACK) > 400000);
        int moved = 0;
        for (int i = 0; i < first.length; i++) {
            moved += Math.abs((first[i] & 0xff) - (second[i] & 0xff)) > 30 ? 1 : 0;
        }
        assertTrue(moved > 500);
    }

    /** The ride whose placeholder colour the centre of the frame shows. */
    static int ride(int[] frame) {
        // Sums each channel over the 200x200 square around the centre and picks the placeholder
        // colour with the highest cosine to that sum, so brightness does not matter; e.g. a sum
        // proportional to (59, 127, 176) gives cosine 1 for index 1. A black centre makes each
        // cosine 0/0, NaN, which never beats 0 and fails the 0.99 check.
        double r = 0, g = 0, b = 0;
        for (int y = 260; y < 460; y++) {
            for (int x = 540; x < 740; x++) {
                int c = frame[y * 1280 + x];
                r += c >> 16 & 0xff;
                g += c >> 8 & 0xff;
                b += c & 0xff;
            }
        }
        int[][] rides = {{176, 74, 59}, {59, 127, 176}, {73, 160, 82}, {192, 160, 49}};
        int best = -1;
        double bestCos = 0;
        for (int i = 0; i < rides.length; i++) {
            double cos = (r * rides[i][0] + g * rides[i][1] + b * rides[i][2])
                    / Math.sqrt((r * r + g * g + b * b) * (rides[i][0] * rides[i][0] + rides[i][1] * rides[i][1] + rides[i][2] * rides[i][2]));
            if (cos > bestCos) {
                bestCos = cos;
                best = i;
            }
        }
        assertTrue(bestCos > 0.99);
        return best;
    }

    @Test
    public void scene115SphereShowsTheRideAndNextChangesIt() {
        sceneTime(120);
        // Stops the blink cycle, which also calls next(), and holds the sphere at full intensity.
        onFrame(demo, () -> {
            demo.riderState.cancel();
            demo.riderState.intensity = 1;
        });
        int ride = ride(Frames.read(demo));
        onFrame(demo, () -> demo.rider.next());
        // Index 3 must wrap to 0.
        assertEquals((ride + 1) % 4, ride(Frames.read(demo)));
    }

    @Test
    public void scene140DazzleDotsOverTheDashedLine() {
        sceneTime(150);
        // With the blink stopped and intensity 0 only the dashed line is left; pixels with blue
        // above 100 are counted.
        onFrame(demo, () -> {
            demo.dazzlerState.cancel();
            demo.dazzlerState.intensity = 0;
        });
        int dashes = count(Frames.read(demo), c -> (c & 0xff) > 100);
        onFrame(demo, () -> demo.dazzlerState.intensity = 1);
        int dots = count(Frames.read(demo), c -> (c & 0xff) > 100);
        assertTrue(dashes > 1000);
        assertTrue(dots > dashes + 5000);
    }

    @Test
    public void scene169ExitLabelsInLightGreyOnBlack() {
        int[] frame = frameAt(170);
        IntPredicate grey = c -> (c & 0xff) > 100;
        assertTrue(count(frame, 0, 0, 100, 720, grey) > 50);
        assertTrue(count(frame, 1180, 0, 1280, 720, grey) > 50);
        // The labels sit in the 100-pixel strips at each side; the middle must have none.
        assertEquals(0, count(frame, 100, 0, 1180, 720, grey));
    }
}
