package elrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import com.jogamp.newt.event.KeyEvent;

import org.junit.Test;

/**
 * The demo in a process of its own: the process ends with status 0 when Esc closes the window and
 * when the timeline reaches 174 s.
 */
public class ElrivikExitTest {

    /** Starts the demo, then presses Esc or moves the scene time to 173.5 s. */
    public static void main(String[] args) throws Exception {
        Elrivik demo = new Elrivik(0);
        Frames.start(demo);
        if (args[0].equals("esc")) {
            demo.window.enqueueEvent(true, KeyEvent.create(KeyEvent.EVENT_KEY_PRESSED, demo.window, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ESCAPE, KeyEvent.VK_ESCAPE, '\0'));
        } else {
            Frames.onFrame(demo, () -> demo.timeOffset = 173.5 - demo.seconds());
        }
    }

    static int run(String how) throws Exception {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                ElrivikExitTest.class.getName(), how).redirectErrorStream(true).redirectOutput(new File("target/exit-" + how + ".log")).start();
        boolean ended = process.waitFor(120, TimeUnit.SECONDS);
        process.destroyForcibly();
        assertTrue(ended);
        return process.exitValue();
    }

    @Test
    public void escClosesTheWindowAndTheProcessEnds() throws Exception {
        assertEquals(0, run("esc"));
    }

    @Test
    public void theTimelineEndsTheProcessAt174Seconds() throws Exception {
        assertEquals(0, run("end"));
    }
}
