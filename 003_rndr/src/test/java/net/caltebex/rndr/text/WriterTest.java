/*
 * Checks text drawing with Writer, using one GL3 context and one 20 pt font map built once for the
 * class. Text must ink inside its measured width and rest on the baseline, and each new line must
 * drop by font height plus leading. Characters missing from the map are skipped, and a viewport
 * moved up must still show the top line. Each test clears the frame, draws, and reads the red
 * channel back into a top-down ink grid. The font-cache files written when the map is built are
 * deleted after the class.
 */
package net.caltebex.rndr.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;

import net.caltebex.rndr.GLTest;
import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.font.image.FontImageMap;
import net.caltebex.rndr.font.image.FontImageMapBuilder;
import net.caltebex.rndr.gl.GLError;
import net.caltebex.rndr.math.Transforms;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WriterTest {
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf";
    static final int W = 256, H = 64;
    static GL3 gl;
    static FontImageMap font;

    @BeforeClass
    public static void setUp() {
        gl = GLTest.gl3(W, H);
        font = FontImageMapBuilder.buildFontMapFromFile(FONT, 20);
    }

    @AfterClass
    public static void tearDown() {
        String base = "font-cache/" + FONT.replace("/", "_") + "@20";
        new File(base + ".png").delete();
        new File(base + ".ifm").delete();
        new File("font-cache").delete();
    }

    /**
     * The writer clears to opaque black and is given a y-down pixel projection, the shared font
     * and a white fill, so glyph ink reads as bright red.
     */
    Writer writer() {
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL.GL_COLOR_BUFFER_BIT);
        Writer writer = new Writer(gl);
        writer.projection(Transforms.ortho(0, W, H, 0, -1, 1));
        writer.font(font);
        writer.fill(Color.WHITE);
        return writer;
    }

    /** ink[y][x] with y down from the top. */
    static boolean[][] ink() {
        GLError.check(gl);
        ByteBuffer pixels = GLTest.readPixels(gl, W, H);
        boolean[][] ink = new boolean[H][W];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // Read-back rows run bottom-up, so row y is stored at H−1−y to make row 0 the top.
                // A pixel counts as ink when its red byte, the first of four, exceeds 64.
                ink[H - 1 - y][x] = (pixels.get((y * W + x) * 4) & 0xff) > 64;
            }
        }
        return ink;
    }

    @Test
    public void textInksInsideItsMeasuredWidthAboveTheBaseline() {
        Writer writer = writer();
        double width = writer.textWidth("Hello");
        writer.cursor(20, 40);
        writer.text("Hello");

        boolean[][] ink = ink();
        int left = W, right = -1, top = H, bottom = -1;
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                if (ink[y][x]) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // Ink must exist, must start at or right of the cursor x of 20, and must end within the
        // measured width but past 80% of it.
        assertTrue(right >= 0);
        assertTrue(left >= 20);
        assertTrue(right < 20 + width);
        assertTrue(right > 20 + width * 0.8);
        // the 'H' spans cap height to baseline
        java.awt.Rectangle h = ((FontImageMapBuilder.Entry) font.getMap().get('H').getData()).pixelBounds;
        // With the baseline at cursor y 40, the top ink row is 40 plus the H's pixel-bounds y
        // offset. The bottom ink row is 39, the row just above the baseline.
        assertEquals(40 + h.y, top, 1);
        assertEquals(39, bottom, 1);
    }

    @Test
    public void textWidthGrowsAndNewLineMovesDownOneLine() {
        Writer writer = writer();
        assertTrue(writer.textWidth("Hel") < writer.textWidth("Hello"));

        // The box starts at x 20 and the top of the frame. The test expects a gapless first line
        // to put the first H's bottom at fontHeight−1, and the second line to sit one fontHeight
        // plus leading lower.
        writer.box(20, 0, 100, H);
        writer.gaplessNewLine();
        writer.text("H").newLine();
        writer.text("H");

        boolean[][] ink = ink();
        // bottom ink row of each H: the row above a blank row
        int[] bottoms = new int[2];
        int n = 0;
        // Column 22 falls inside the H's left stem when text starts at x 20. An ink row followed
        // by a blank row marks a glyph's bottom edge.
        for (int y = 0; y < H - 1 && n < 2; y++) {
            if (ink[y][22] && !ink[y + 1][22]) {
                bottoms[n++] = y;
            }
        }
        assertEquals(2, n);
        assertEquals(font.fontHeight() - 1, bottoms[0], 1);
        assertEquals(font.fontHeight() + font.leading(), bottoms[1] - bottoms[0], 1);
    }

    @Test
    public void missingCharacterIsSkipped() {
        Writer writer = writer();
        // U+4E00 is not in this map, so it must add no width, and drawing it must raise no GL
        // error.
        assertEquals(writer.textWidth("AB"), writer.textWidth("A\u4e00B"), 1e-6);
        writer.cursor(20, 40);
        writer.text("A\u4e00B");
        GLError.check(gl);
    }

    @Test
    public void topLineShowsInALetterboxedViewport() {
        Writer writer = writer();
        // the viewport's top edge is the window's, its bottom 16 px above the window's
        gl.glViewport(0, 16, W, H - 16);
        // The projection height matches the 48-pixel viewport, so text at y 18 falls in the
        // viewport's top rows. After the full viewport is restored, window rows 0–17 of column 22
        // must hold more than ten ink pixels.
        writer.projection(Transforms.ortho(0, W, H - 16, 0, -1, 1));
        writer.cursor(20, 18);
        writer.text("H");
        gl.glViewport(0, 0, W, H);
        int inked = 0;
        boolean[][] ink = ink();
        for (int y = 0; y < 18; y++) {
            inked += ink[y][22] ? 1 : 0;
        }
        assertTrue(inked > 10);
    }
}
