/*
 * Mutable four-component vector; normalized and scale return new vectors and leave this one
 * unchanged.
 */
package net.caltebex.rndr.math;

/**
 * 4D vector.
 */
public class Vector4 {

    public double x, y, z, w;

    public Vector4() {
    }

    public Vector4(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * Normalizes over all four components.
     */
    public Vector4 normalized() {
        // w counts toward the length, so (1, 0, 0, 1) becomes about (0.707, 0, 0, 0.707); a zero
        // vector gives NaN components.
        double l = Math.sqrt(x * x + y * y + z * z + w * w);
        return new Vector4(x / l, y / l, z / l, w / l);
    }

    public Vector4 scale(double s) {
        return new Vector4(x * s, y * s, z * s, w * s);
    }

    @Override
    public String toString() {
        return "Vector4{" + x + ", " + y + ", " + z + ", " + w + "}";
    }
}
