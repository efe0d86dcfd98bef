package net.caltebex.rndr.color;

import java.io.Serializable;

/**
 * Mutable RGBA colour with components nominally in [0, 1].
 */
public class Color implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Color WHITE = new Color(1, 1, 1, 1);
    public static final Color BLACK = new Color(0, 0, 0, 1);

    public double r, g, b, a;

    public Color() {
    }

    public Color(Color c) {
        this(c.r, c.g, c.b, c.a);
    }

    public Color(double r, double g, double b) {
        this(r, g, b, 1);
    }

    public Color(double r, double g, double b, double a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /**
     * Returns a new colour with r, g and b multiplied by factor; alpha is kept.
     */
    public Color shade(double factor) {
        return new Color(r * factor, g * factor, b * factor, a);
    }

    @Override
    public String toString() {
        return "Color{" + r + ", " + g + ", " + b + ", " + a + "}";
    }
}
