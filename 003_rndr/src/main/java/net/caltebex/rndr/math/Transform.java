/*
 * Builds transforms by chaining calls, each returning a new Transform whose matrix is the old one
 * times the step's matrix from Transforms. So Identity.translate(5, 0).scale(2) maps the point (1,
 * 0, 0) to (7, 0, 0): the scale is applied first, then the translation.
 */
package net.caltebex.rndr.math;

import java.io.Serializable;

/**
 * Immutable wrapper of a matrix. Each operation returns a new Transform with the operation
 * post-multiplied (matrix·op), as glTranslate and friends do: the last call is applied first.
 */
public class Transform implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Shared starting value; every operation returns a new object and leaves it as it is.
     */
    public static final Transform Identity = new Transform();

    public final Matrix44 matrix;

    public Transform() {
        this(Matrix44.Identity);
    }

    public Transform(Matrix44 matrix) {
        this.matrix = matrix;
    }

    /**
     * Shares the other transform's matrix object rather than copying its elements.
     */
    public Transform(Transform transform) {
        this(transform.matrix);
    }

    public Transform translate(double x, double y) {
        // Moves in the xy plane only, with a z offset of 0.
        return translate(x, y, 0);
    }

    public Transform translate(double x, double y, double z) {
        return new Transform(matrix.multiply(Transforms.translate(new Vector3(x, y, z))));
    }

    public Transform rotateX(double radians) {
        return new Transform(matrix.multiply(Transforms.rotateX(radians)));
    }

    public Transform rotateY(double radians) {
        return new Transform(matrix.multiply(Transforms.rotateY(radians)));
    }

    public Transform rotateZ(double radians) {
        return new Transform(matrix.multiply(Transforms.rotateZ(radians)));
    }

    public Transform scale(double s) {
        return new Transform(matrix.multiply(Transforms.scale(s)));
    }

    /**
     * Scales each axis by its own factor; scale(s) is the same with x = y = z = s.
     */
    public Transform scale(double x, double y, double z) {
        return new Transform(matrix.multiply(new Matrix44(
                x, 0, 0, 0,
                0, y, 0, 0,
                0, 0, z, 0,
                0, 0, 0, 1)));
    }
}
