/*
 * Builds a small G-buffer on the CPU, uploads it as float textures and runs SSAO, SSLR and DOF on
 * it, checking single pixels of the result. Rows count from the bottom, so CORNER is the first
 * wall row and lower rows are floor.
 */
package elrivik.post;

import static elrivik.GLTestContext.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.media.opengl.GL3;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import elrivik.GLTestContext;
import net.caltebex.rndr.fbo.ColorBuffer;
import net.caltebex.rndr.fbo.RenderTarget;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Transforms;

/**
 * The scene: a camera at the origin looks down -z at a red wall at z = -0.5 standing on a grey
 * floor at y = -0.125. Positions and normals are in view space; the floor meets the wall at row
 * 3S/8.
 */
public class PostTest {

    static final int S = 128;
    /**
     * With S = 128 this is 48: a ray meets the floor line y = -0.125 at distance 0.5 exactly when
     * ny = -0.25, between rows 47 and 48.
     */
    static final int CORNER = 3 * S / 8;
    static final Matrix44 ortho = Transforms.ortho(0, S, S, 0, -1, 1);
    /**
     * A 90 degree square frustum, so the ray through pixel centre (nx, ny) has direction (nx, ny,
     * -1), as setUp assumes.
     */
    static final Matrix44 projection = Transforms.perspective(90, 1, 0.1, 10);

    static GLTestContext gl;
    static GL3 gl3;
    static ColorBuffer colors, normals, positions, output;
    static RenderTarget target;

    @BeforeClass
    public static void setUp() {
        gl = new GLTestContext(S, S);
        gl3 = gl.gl3;
        float[] c = new float[S * S * 4], n = new float[S * S * 4], p = new float[S * S * 4];
        for (int y = 0; y < S; y++) {
            for (int x = 0; x < S; x++) {
                int i = (y * S + x) * 4;
                double nx = (x + 0.5) / S * 2 - 1, ny = (y + 0.5) / S * 2 - 1;
                boolean wall = ny >= -0.25;
                // t scales the ray to its hit: 0.5 puts wall points at z -0.5, and -0.125 / ny
                // puts floor points at y -0.125; e.g. row 0 has ny = -0.9922 and t = 0.126.
                double t = wall ? 0.5 : -0.125 / ny;
                float[] color = wall ? new float[] { 1, 0, 0, 1 } : new float[] { 0.5f, 0.5f, 0.5f, 1 };
                float[] normal = wall ? new float[] { 0, 0, 1, 0 } : new float[] { 0, 1, 0, 0 };
                float[] position = { (float) (nx * t), (float) (ny * t), (float) -t, 1 };
                System.arraycopy(color, 0, c, i, 4);
                System.arraycopy(normal, 0, n, i, 4);
                System.arraycopy(position, 0, p, i, 4);
            }
        }
        colors = gl.buffer(S, S, c);
        normals = gl.buffer(S, S, n);
        positions = gl.buffer(S, S, p);
        output = ColorBuffer.create(gl3, S, S, GL3.GL_RGBA32F);
        target = RenderTarget.create(gl3, S, S).attach(output).unbindTarget();
    }

    @AfterClass
    public static void tearDown() {
        gl.destroy();
    }

    @Test
    public void ssaoDarkensTheCornerButNotTheWall() {
        // Row 96 is wall well above the corner and must keep its red at 1; row 48, where wall
        // meets floor, must darken below 0.9.
        new SSAO(gl3, S, S).render(ortho, projection, colors, normals, positions, target);
        float[] pixels = gl.read(output);
        assertEquals(1, at(pixels, S, S / 2, 3 * S / 4, 0), 0.02);
        assertTrue(at(pixels, S, S / 2, CORNER, 0) < 0.9);
    }

    @Test
    public void sslrReflectsTheWallInTheFloor() {
        SSLR sslr = new SSLR(gl3, S, S);
        target.bindTarget();
        sslr.render(projection, colors, normals, positions);
        target.unbindTarget();
        float[] pixels = gl.read(output);
        // Row 40 is grey floor with equal red and green, so red beating green by 0.2 there can
        // only come from the reflected red wall.
        assertTrue(at(pixels, S, S / 2, CORNER - 8, 0) > at(pixels, S, S / 2, CORNER - 8, 1) + 0.2);
        assertEquals(0, at(pixels, S, S / 2, 3 * S / 4, 1), 0.01);
    }

    @Test
    public void dofBlursTheEdgeOnlyOutOfFocus() {
        // white left half, black right half; the top half is in focus at distance 1, the bottom
        // half far behind it
        float[] c = new float[S * S * 4], p = new float[S * S * 4];
        for (int y = 0; y < S; y++) {
            for (int x = 0; x < S; x++) {
                int i = (y * S + x) * 4;
                float v = x < S / 2 ? 1 : 0;
                c[i] = c[i + 1] = c[i + 2] = v;
                c[i + 3] = 1;
                // Only z and w of each position are set; rows at and above S/2 lie at distance 1,
                // the lower ones at 5.
                p[i + 2] = y >= S / 2 ? -1 : -5;
                p[i + 3] = 1;
            }
        }
        DOF dof = new DOF(gl3, S, S);
        dof.draw(ortho, gl.buffer(S, S, c), gl.buffer(S, S, p));
        // No target is bound, so DOF draws to the pbuffer and the screen is read instead of a
        // buffer.
        float[] pixels = gl.readScreen(S, S);
        assertEquals(1, at(pixels, S, S / 2 - 1, 3 * S / 4, 0), 0.02);
        assertEquals(0, at(pixels, S, S / 2, 3 * S / 4, 0), 0.02);
        // At row 32, distance 5, the pixel left of the edge must land between white and black.
        float blurred = at(pixels, S, S / 2 - 1, S / 4, 0);
        assertTrue(blurred > 0.2 && blurred < 0.8);
    }
}
