// Stand-in for the animation library framer, written from its callers.
package framer;

/**
 * Maps progress p in [0, 1] to eased progress. Linear is the default of the calls without an easing.
 */
public enum Easing {
    Linear {
        double ease(double p) { return p; }
    },
    CubicInOut {
        double ease(double p) { double q = 2 - 2 * p; return p < 0.5 ? 4 * p * p * p : 1 - q * q * q / 2; }
    };

    abstract double ease(double p);
}
