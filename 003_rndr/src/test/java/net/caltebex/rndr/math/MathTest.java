/*
 * Checks the matrix helpers by projecting points through them. The project helper multiplies a
 * row-major Matrix44 by a homogeneous point and divides by w. Each test compares the result with
 * values worked out by hand, covering orthographic and perspective projection, multiplication
 * order, the inverse, and the float buffer layout.
 */
package net.caltebex.rndr.math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.FloatBuffer;

import org.junit.Test;

public class MathTest {

    /**
     * m·(x, y, z, 1) divided by w.
     */
    static double[] project(Matrix44 m, double x, double y, double z) {
        // w is 1, so the fourth column, where a translation sits, is added in.
        double[] v = { x, y, z, 1 };
        double[] r = new double[4];
        for (int i = 0; i < 4; i++) {
            for (int k = 0; k < 4; k++) {
                r[i] += m.m[i * 4 + k] * v[k];
            }
        }
        // Dividing by w turns clip coordinates into normalised device coordinates; for affine
        // matrices w stays 1.
        return new double[] { r[0] / r[3], r[1] / r[3], r[2] / r[3] };
    }

    @Test
    public void orthoIsYDown() {
        Matrix44 o = Transforms.ortho(0, 1280, 720, 0, -1, 1);
        // With left 0, right 1280, bottom 720 and top 0, pixel (0,0) maps to the top-left corner
        // (-1,1) and (1280,720) maps to (1,-1).
        assertArrayEquals(new double[] { -1, 1, 0 }, project(o, 0, 0, 0), 1e-9);
        assertArrayEquals(new double[] { 1, -1, 0 }, project(o, 1280, 720, 0), 1e-9);
    }

    @Test
    public void perspectiveLookAt() {
        // camera on +x looking at the origin: -z is to its right
        Matrix44 view = Transforms.lookAt(new Vector3(5, 0, 0), new Vector3(0, 0, 0), new Vector3(0, 1, 0));
        Matrix44 mvp = Linear.multiply(Transforms.perspective(90, 1, 1, 10), view);
        // The camera looks along -x, so its right axis is -z. The point (0,1,-1) is therefore at x
        // 1, y 1, depth 5 in view space. At 90° and aspect 1 that gives x and y of 1/5 = 0.2. With
        // near 1 and far 10, z_clip = (11/9)·5 − 20/9 = 35/9, and dividing by w 5 gives 7/9.
        assertArrayEquals(new double[] { 0.2, 0.2, 7 / 9.0 }, project(mvp, 0, 1, -1), 1e-9);
    }

    @Test
    public void multiplicationOrder() {
        Matrix44 t = Transforms.translate(new Vector3(10, 0, 0));
        Matrix44 s = Transforms.scale(2);
        // t·s first scales (1,0,0) to 2 and then moves it to 12. s·t first moves it to 11 and then
        // scales it to 22.
        assertEquals(12, project(Linear.multiply(t, s), 1, 0, 0)[0], 1e-9);
        assertEquals(22, project(Linear.multiply(s, t), 1, 0, 0)[0], 1e-9);
        // Transform post-multiplies: the last call is applied first
        assertEquals(12, project(new Transform().translate(10, 0).scale(2).matrix, 1, 0, 0)[0], 1e-9);
    }

    @Test
    public void inverse() {
        Matrix44 m = Linear.multiply(Transforms.perspective(60, 1.5, 0.1, 100), Transforms.rotateX(0.3),
                Transforms.rotateY(1.1), Transforms.translate(new Vector3(3, -2, 7)), Transforms.scale(4));
        // The composite combines a projection, two rotations, a translation and a scale. Its
        // inverse times itself must equal the identity within 1e-9.
        assertArrayEquals(Matrix44.Identity.m, m.inverse().multiply(m).m, 1e-9);
    }

    @Test
    public void toFloatBufferIsColumnMajor() {
        FloatBuffer fb = FloatBuffer.allocate(16);
        Transforms.translate(new Vector3(1, 2, 3)).toFloatBuffer(fb);
        // Position 16 shows that all 16 values were written and the buffer was left unflipped. The
        // translation lands in elements 12 to 14, the last column in column-major order.
        assertEquals(16, fb.position());
        assertArrayEquals(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 2, 3, 1 }, fb.array(), 0);
    }
}
