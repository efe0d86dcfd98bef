/*
 * Draws lines, a smooth line, circles, a rectangle, a triangle and text into a 128 by 64 FBO with
 * the fixed-function Drawer and checks read-back pixels. Partly covered edge pixels are tested
 * with between, and clipped text with brightest. After noFill, the circle, the triangle and the
 * text must leave the FBO unchanged. The finally block deletes the font cache files whose names
 * are built from the font path and size, and the font-cache directory.
 */
package net.caltebex.rndr.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;

import net.caltebex.rndr.GLTest;
import net.caltebex.rndr.fbo.FBO;
import net.caltebex.rndr.font.image.FontImageMap;
import net.caltebex.rndr.font.image.FontImageMapManager;
import net.caltebex.rndr.font.image.FontImageMapRenderer;
import net.caltebex.rndr.math.Vector2;

import org.junit.Test;

public class DrawerTest {
    /**
     * An absolute path, so the test needs this font file to be present.
     */
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    @Test
    public void drawsShapesAndTextIntoAnFBO() {
        GL2 gl = GLTest.gl2(128, 64);
        // Each slash becomes an underscore, giving
        // font-cache/_usr_share_fonts_truetype_dejavu_DejaVuSans.ttf@23.
        String base = "font-cache/" + FONT.replace("/", "_") + "@23";
        try {
            FontImageMap font = FontImageMapManager.fontMap(FONT, 23);
            FBO fbo = new FBO(gl, 128, 64, 0);
            fbo.bindTarget();
            // A fully transparent clear lets alpha 0 mark the pixels that nothing drew, as the
            // assertions on channel 3 use.
            gl.glClearColor(0, 0, 0, 0);
            gl.glClear(GL.GL_COLOR_BUFFER_BIT);

            // Blending lets partly covered edge pixels hold values between 0 and 255.
            Drawer drawer = new Drawer(gl).size(128, 64).ortho(0, 128, 64, 0, -1, 1).blend();
            gl.glLoadIdentity();
            drawer.stroke(0, 0, 1);
            // y 10.5 centres the line on pixel row 10.
            drawer.line(2, 10.5, 30, 10.5);
            // smoothLine keeps the colour the line left current: a quad 20 wide around y 20
            drawer.smoothLine(70, 20, 120, 20);
            drawer.fill(1, 0, 0);
            drawer.smoothCircle(48, 16, 10);
            drawer.fill(0, 1, 0);
            drawer.rectangle(4, 36, 20, 20);
            drawer.fill(1, 1, 1);
            drawer.text(font, "Hi", 40, 58);
            // only the band from y 36 to 44 is kept
            FontImageMapRenderer clipped = new FontImageMapRenderer(gl);
            clipped.clip(80, 36, 100, 8);
            clipped.render(gl, font, "Hi", 80, 58);

            assertEquals(255, at(gl, 16, 10)[2]);
            // Row 20 is the centre of the smooth line, so it is fully blue.
            assertEquals(255, at(gl, 95, 20)[2]);
            // Row 10 lies on the quad's edge, 10 below the centre, so it is only partly blue.
            assertTrue(between(at(gl, 95, 10)[2]));
            // Row 34 is past the quad, so it keeps alpha 0.
            assertEquals(0, at(gl, 95, 34)[3]);
            // (48, 16) is the circle's centre.
            assertEquals(255, at(gl, 48, 16)[0]);
            // the rim pixel is only partly covered
            assertTrue(between(at(gl, 57, 16)[0]));
            // (60, 16) is 12 from the centre, outside radius 10.
            assertEquals(0, at(gl, 60, 16)[3]);
            // The rectangle covers x 4 to 24 and y 36 to 56; row 60 below it stays empty.
            assertEquals(255, at(gl, 14, 46)[1]);
            assertEquals(0, at(gl, 14, 60)[3]);
            // Some glyph pixel in columns 40 to 67, rows 36 to 57, must be bright.
            assertTrue(brightest(gl, 40, 36, 58) > 200);
            assertTrue(brightest(gl, 80, 36, 45) > 200);
            // Nothing of the clipped text may show from row 45 down.
            assertEquals(0, brightest(gl, 80, 45, 64));

            // after noFill the filled shapes and the text are skipped, not drawn in a stale colour
            drawer.noFill();
            drawer.circle(8, 60, 3);
            drawer.triangle(new Vector2(110, 2), new Vector2(120, 2), new Vector2(110, 12));
            drawer.text(font, "Hi", 100, 63);
            // (112, 4) in the next check lies inside the triangle.
            assertEquals(0, at(gl, 8, 60)[3]);
            assertEquals(0, at(gl, 112, 4)[3]);
            assertEquals(0, brightest(gl, 100, 45, 64));
            fbo.unbindTarget();
        } finally {
            // This runs even when an assertion fails; File.delete on the directory only succeeds
            // once it is empty.
            new File(base + ".ifm").delete();
            new File(base + ".png").delete();
            new File("font-cache").delete();
        }
    }

    /**
     * Largest red value in the 28 pixel wide band from x, rows y0 up to y1.
     */
    static int brightest(GL gl, int x, int y0, int y1) {
        // Starts at 0, so a band with nothing drawn returns 0.
        int max = 0;
        for (int i = x; i < x + 28; i++) {
            for (int y = y0; y < y1; y++) {
                max = Math.max(max, at(gl, i, y)[0]);
            }
        }
        return max;
    }

    static boolean between(int value) {
        // Strict bounds leave out near-empty and near-full pixels, so only real partial coverage
        // passes.
        return value > 20 && value < 235;
    }

    /**
     * Pixel at x, y of the y-down drawing.
     */
    static int[] at(GL gl, int x, int y) {
        // 63 - y turns a y-down row into the bottom-first row that rgba reads, for 64 rows.
        return GLTest.rgba(gl, x, 63 - y);
    }
}
