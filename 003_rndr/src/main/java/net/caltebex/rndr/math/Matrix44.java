/*
 * Holds a 4x4 matrix as 16 doubles in row-major order and builds new matrices for the product,
 * transpose and inverse, leaving the receiver as it is. toFloatBuffer reorders the elements into
 * the column-major order OpenGL reads.
 */
package net.caltebex.rndr.math;

import java.io.Serializable;
import java.nio.FloatBuffer;

/**
 * Immutable 4x4 matrix for column vectors: in a product the rightmost matrix is applied first.
 */
public class Matrix44 implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Matrix44 Identity = new Matrix44(
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1);

    /**
     * Elements in row-major order: m[row * 4 + column].
     */
    final double[] m;

    /**
     * Keeps the given array without copying it; every caller shown passes a newly made array, as
     * varargs or a fresh result.
     */
    Matrix44(double... rowMajor) {
        m = rowMajor;
    }

    /**
     * @return this·other
     */
    public Matrix44 multiply(Matrix44 other) {
        // Element (i, j) is row i of this dotted with column j of other; for example
        // translate(t)·scale(s) has a last column of t.x, t.y, t.z, 1.
        double[] r = new double[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                double s = 0;
                for (int k = 0; k < 4; k++) {
                    s += m[i * 4 + k] * other.m[k * 4 + j];
                }
                r[i * 4 + j] = s;
            }
        }
        return new Matrix44(r);
    }

    public Matrix44 transpose() {
        double[] r = new double[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                r[j * 4 + i] = m[i * 4 + j];
            }
        }
        return new Matrix44(r);
    }

    /**
     * Gauss-Jordan elimination with partial pivoting. A singular matrix gives non-finite
     * elements.
     */
    public Matrix44 inverse() {
        // Works on copies so this matrix stays unchanged; Identity's array is shared, so it must
        // be cloned before the in-place row operations.
        double[] a = m.clone();
        double[] r = Identity.m.clone();
        for (int c = 0; c < 4; c++) {
            // Picks the row, from c down, with the largest absolute entry in column c, so the
            // divisor is as far from zero as that column allows.
            int p = c;
            for (int i = c + 1; i < 4; i++) {
                if (Math.abs(a[i * 4 + c]) > Math.abs(a[p * 4 + c])) {
                    p = i;
                }
            }
            for (int j = 0; j < 4; j++) {
                double t = a[c * 4 + j]; a[c * 4 + j] = a[p * 4 + j]; a[p * 4 + j] = t;
                t = r[c * 4 + j]; r[c * 4 + j] = r[p * 4 + j]; r[p * 4 + j] = t;
            }
            double d = a[c * 4 + c];
            for (int j = 0; j < 4; j++) {
                a[c * 4 + j] /= d;
                r[c * 4 + j] /= d;
            }
            // Clears column c in every other row, above as well as below, so a ends as the
            // identity and r, having had every row step, ends as the inverse.
            for (int i = 0; i < 4; i++) {
                if (i != c) {
                    double f = a[i * 4 + c];
                    for (int j = 0; j < 4; j++) {
                        a[i * 4 + j] -= f * a[c * 4 + j];
                        r[i * 4 + j] -= f * r[c * 4 + j];
                    }
                }
            }
        }
        return new Matrix44(r);
    }

    /**
     * Writes the 16 elements in column-major (OpenGL) order and advances the buffer position.
     */
    public void toFloatBuffer(FloatBuffer fb) {
        // Outer loop over columns: for translate(t) the last four floats written are t.x, t.y,
        // t.z, 1.
        for (int j = 0; j < 4; j++) {
            for (int i = 0; i < 4; i++) {
                fb.put((float) m[i * 4 + j]);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Matrix44{");
        for (int i = 0; i < 16; i++) {
            // Elements are separated by ", " and rows by "; ".
            sb.append(m[i]).append(i == 15 ? "}" : (i % 4 == 3 ? "; " : ", "));
        }
        return sb.toString();
    }
}
