/*
 * Renders each effect into one shared 128x128 float target with depth and checks coverage and a
 * few pixels of the read-back result. render() clears, draws and reads in that order, so each test
 * starts from fresh colour and depth; the deferred test builds its own three-attachment target
 * instead.
 */
package elrivik.effects;

import static elrivik.GLTestContext.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.media.opengl.GL3;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import elrivik.GLTestContext;
import net.caltebex.rndr.fbo.ColorBuffer;
import net.caltebex.rndr.fbo.DepthBuffer;
import net.caltebex.rndr.fbo.RenderTarget;
import net.caltebex.rndr.image.BufferTexture;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;
import net.caltebex.rndr.math.Vector3;

public class EffectsTest {

    static final int S = 128;
    /**
     * A 60 degree frustum from 0.1 to 10 with the eye 2.5 units in front of the origin, so
     * geometry around the origin lands near view-space z -2.5.
     */
    static final Matrix44 projection = Transforms.perspective(60, 1, 0.1, 10);
    static final Matrix44 view = Transforms.lookAt(new Vector3(0, 0, 2.5), new Vector3(0, 0, 0), new Vector3(0, 1, 0));

    static GLTestContext gl;
    static GL3 gl3;
    static ColorBuffer colors;
    static RenderTarget target;

    @BeforeClass
    public static void setUp() {
        gl = new GLTestContext(S, S);
        gl3 = gl.gl3;
        colors = ColorBuffer.create(gl3, S, S, GL3.GL_RGBA32F);
        target = RenderTarget.create(gl3, S, S).attach(colors).attach(DepthBuffer.create(gl3, S, S)).unbindTarget();
    }

    @AfterClass
    public static void tearDown() {
        gl.destroy();
    }

    static float[] render(float background, Runnable draw) {
        target.bindTarget();
        gl3.glClearColor(background, background, background, 1);
        gl3.glClear(GL3.GL_COLOR_BUFFER_BIT | GL3.GL_DEPTH_BUFFER_BIT);
        draw.run();
        target.unbindTarget();
        return gl.read(colors);
    }

    /** fraction of pixels whose red differs from the background */
    static double covered(float[] pixels, float background) {
        int n = 0;
        for (int i = 0; i < pixels.length; i += 4) {
            if (Math.abs(pixels[i] - background) > 0.01) n++;
        }
        return n / (pixels.length / 4.0);
    }

    @Test
    public void barSwarmDrawsLitBarsThatMove() {
        BarSwarm bars = new BarSwarm(gl3);
        float[] now = render(0, () -> bars.draw(projection, view, 0));
        float[] later = render(0, () -> bars.draw(projection, view, 5));
        assertTrue(covered(now, 0) > 0.05);
        // Pixel (0, 0) is the bottom-left corner, which must stay at the background.
        assertEquals(0, at(now, S, 0, 0, 0), 0);
        assertFalse(Arrays.equals(now, later));
    }

    @Test
    public void barSwarmDeferredWritesColorsNormalsAndPositions() {
        ColorBuffer[] g = new ColorBuffer[3];
        RenderTarget deferred = RenderTarget.create(gl3, S, S);
        for (int i = 0; i < 3; i++) {
            g[i] = ColorBuffer.create(gl3, S, S, GL3.GL_RGBA32F);
            deferred.attach(g[i]);
        }
        deferred.attach(DepthBuffer.create(gl3, S, S)).unbindTarget();
        BarSwarmDeferred bars = new BarSwarmDeferred(gl3);

        deferred.bindTarget();
        gl3.glClearColor(0, 0, 0, 0);
        gl3.glClear(GL3.GL_COLOR_BUFFER_BIT | GL3.GL_DEPTH_BUFFER_BIT);
        // Depth testing is switched on just for this draw and off again, so it does not carry into
        // later tests.
        gl3.glEnable(GL3.GL_DEPTH_TEST);
        bars.draw(projection, view, 0);
        gl3.glDisable(GL3.GL_DEPTH_TEST);
        deferred.unbindTarget();

        float[] c = gl.read(g[0]), n = gl.read(g[1]), p = gl.read(g[2]);
        int hits = 0;
        for (int i = 0; i < p.length; i += 4) {
            // w = 1 in the positions buffer marks a covered pixel, since the clear leaves w at 0.
            if (p[i + 3] == 1) {
                hits++;
                assertTrue(c[i] > 0);
                // Every covered pixel must have a lit colour, a unit normal and a view-space z
                // within one unit of -2.5.
                assertEquals(1, Math.sqrt(n[i] * n[i] + n[i + 1] * n[i + 1] + n[i + 2] * n[i + 2]), 0.01);
                assertTrue(p[i + 2] < -1.5 && p[i + 2] > -3.5);
            }
        }
        assertTrue(hits > 0);
        // The bottom-left pixel is uncovered, so its position w stays at the cleared 0.
        assertEquals(0, p[3], 0);
    }

    @Test
    public void particleSwarmDrawsParticlesAroundTheOrigin() {
        ParticleSwarm particles = new ParticleSwarm(gl3);
        float[] pixels = render(0, () -> particles.draw(projection, view, 1));
        assertTrue(covered(pixels, 0) > 0.05);
        assertEquals(0, at(pixels, S, 0, 0, 0), 0);
    }

    @Test
    public void floorFillsTheViewBelowTheHorizon() {
        Floor floor = new Floor(gl3);
        float[] pixels = render(0, () -> floor.draw(projection, view, 0));
        // Rows count from the bottom: rows 2 and 52 lie below the horizon at row 64 and must have
        // red above 0, row 66 above it stays black.
        assertTrue(at(pixels, S, S / 2, 2, 0) > 0);
        assertTrue(at(pixels, S, S / 2, S / 2 - 12, 0) > 0);
        assertEquals(0, at(pixels, S, S / 2, S / 2 + 2, 0), 0);
    }

    @Test
    public void glyphScapeDrawsBlackDashesOnWhite() {
        GlyphScape glyphs = new GlyphScape(gl3, S, S);
        // A zero-filled buffer texture of S RGBA32F texels, 16 bytes each, is bound before
        // drawing.
        BufferTexture.createStatic(gl3, ByteBuffer.allocateDirect(S * 16), S * 16, GL3.GL_RGBA32F).bindTexture();
        float[] pixels = render(1, () -> glyphs.draw(Transforms.ortho(0, S, S, 0, -1, 1)));
        double dark = covered(pixels, 1);
        // Dashes must cover between 1% and half of the white frame.
        assertTrue(dark > 0.01 && dark < 0.5);
        // both copies turn about the centre, so dashes cross the middle of the frame
        int middle = 0;
        for (int y = S / 4; y < 3 * S / 4; y++)
            for (int x = S / 4; x < 3 * S / 4; x++)
                if (at(pixels, S, x, y, 0) < 0.99) middle++;
        assertTrue(middle > 0);
    }
}
