/*
 * Each method returns a new Matrix44 for column vectors, to be combined through Matrix44.multiply
 * or Transform, where the step on the right is applied first. ortho, perspective and lookAt give
 * projection and view matrices; the rest give translation, scale and rotation steps.
 */
package net.caltebex.rndr.math;

/**
 * Factories for the usual OpenGL matrices. Angles of rotations are in radians.
 */
public class Transforms {

    /**
     * Same argument order and result as glOrtho.
     */
    public static Matrix44 ortho(double left, double right, double bottom, double top, double near, double far) {
        // Maps left..right and bottom..top to -1..1, and near..far to -1..1 with z negated; for
        // example ortho(0, 800, 0, 600, -1, 1) sends x = 800 to 1 and x = 0 to -1.
        return new Matrix44(
                2 / (right - left), 0, 0, -(right + left) / (right - left),
                0, 2 / (top - bottom), 0, -(top + bottom) / (top - bottom),
                0, 0, -2 / (far - near), -(far + near) / (far - near),
                0, 0, 0, 1);
    }

    /**
     * Same as gluPerspective; fovY is in degrees.
     */
    public static Matrix44 perspective(double fovY, double aspect, double near, double far) {
        // f is the cotangent of half the vertical angle, so fovY = 90 gives f = 1.
        double f = 1.0 / Math.tan(Math.toRadians(fovY) / 2);
        // The last row copies -z into w, so dividing by w gives the perspective effect; near and
        // far must differ.
        return new Matrix44(
                f / aspect, 0, 0, 0,
                0, f, 0, 0,
                0, 0, (far + near) / (near - far), 2 * far * near / (near - far),
                0, 0, -1, 0);
    }

    /**
     * View matrix as gluLookAt builds it.
     */
    public static Matrix44 lookAt(Vector3 eye, Vector3 target, Vector3 up) {
        // f points from the eye to the target, s = f × up points right, and u = s × f is the true
        // up; if up is parallel to f, s has zero length and its normalization gives NaN.
        Vector3 f = new Vector3(target.x - eye.x, target.y - eye.y, target.z - eye.z).normalized();
        Vector3 s = new Vector3(f.y * up.z - f.z * up.y, f.z * up.x - f.x * up.z, f.x * up.y - f.y * up.x).normalized();
        Vector3 u = new Vector3(s.y * f.z - s.z * f.y, s.z * f.x - s.x * f.z, s.x * f.y - s.y * f.x);
        // The rows are the camera axes with -f as z, and the last column moves the eye to the
        // origin: an eye at (0, 0, 5) looking at the origin gives a z translation of -5.
        return new Matrix44(
                s.x, s.y, s.z, -(s.x * eye.x + s.y * eye.y + s.z * eye.z),
                u.x, u.y, u.z, -(u.x * eye.x + u.y * eye.y + u.z * eye.z),
                -f.x, -f.y, -f.z, f.x * eye.x + f.y * eye.y + f.z * eye.z,
                0, 0, 0, 1);
    }

    /**
     * Normal matrix: the inverse-transpose of modelView.
     */
    public static Matrix44 normal(Matrix44 modelView) {
        // Keeps transformed normals perpendicular to their surfaces even when modelView scales the
        // axes unequally.
        return modelView.inverse().transpose();
    }

    public static Matrix44 translate(Vector3 t) {
        return new Matrix44(
                1, 0, 0, t.x,
                0, 1, 0, t.y,
                0, 0, 1, t.z,
                0, 0, 0, 1);
    }

    public static Matrix44 scale(double s) {
        return new Matrix44(
                s, 0, 0, 0,
                0, s, 0, 0,
                0, 0, s, 0,
                0, 0, 0, 1);
    }

    public static Matrix44 rotateX(double a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new Matrix44(
                1, 0, 0, 0,
                0, c, -s, 0,
                0, s, c, 0,
                0, 0, 0, 1);
    }

    /**
     * The sine signs are swapped compared with rotateX and rotateZ, as the right-hand rule about y
     * requires: (0, 0, 1) turns toward +x.
     */
    public static Matrix44 rotateY(double a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new Matrix44(
                c, 0, s, 0,
                0, 1, 0, 0,
                -s, 0, c, 0,
                0, 0, 0, 1);
    }

    /**
     * The right-hand rule about z applies: rotateZ(π/2) turns (1, 0, 0) into (0, 1, 0).
     */
    public static Matrix44 rotateZ(double a) {
        double c = Math.cos(a), s = Math.sin(a);
        return new Matrix44(
                c, -s, 0, 0,
                s, c, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1);
    }
}
