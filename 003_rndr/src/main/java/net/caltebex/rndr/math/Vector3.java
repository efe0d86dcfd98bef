/*
 * Plain mutable 3D vector that Transforms uses for translations and lookAt axes; normalized
 * returns a new unit vector.
 */
package net.caltebex.rndr.math;

/**
 * 3D vector.
 */
public class Vector3 {

    public double x, y, z;

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3 normalized() {
        // A zero vector gives NaN components.
        double l = Math.sqrt(x * x + y * y + z * z);
        return new Vector3(x / l, y / l, z / l);
    }

    @Override
    public String toString() {
        return "Vector3{" + x + ", " + y + ", " + z + "}";
    }
}
