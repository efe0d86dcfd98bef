package net.caltebex.rndr.math;

import java.io.Serializable;

/**
 * Mutable 2D vector.
 */
public class Vector2 implements Serializable {
    private static final long serialVersionUID = 1L;

    public double x, y;

    public Vector2() {
    }

    public Vector2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Vector2 copy() {
        return new Vector2(x, y);
    }

    /**
     * Returns a new vector; this one is left unchanged.
     */
    public Vector2 scale(double s) {
        return new Vector2(x * s, y * s);
    }

    @Override
    public String toString() {
        return "Vector2{" + x + ", " + y + "}";
    }
}
