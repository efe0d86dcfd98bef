package net.caltebex.rndr.math;

public class Linear {

    /**
     * Left-to-right product M1·M2·…·Mn, so the rightmost matrix is applied first.
     */
    public static Matrix44 multiply(Matrix44... ms) {
        Matrix44 r = Matrix44.Identity;
        for (Matrix44 m : ms) {
            r = r.multiply(m);
        }
        return r;
    }
}
