// Stand-in for the animation library framer, written from its callers.
package framer;

/**
 * Maps progress p in [0, 1] to eased progress. Linear is the default of the calls without an easing.
 */
public enum Easing {
    Linear {
        double ease(double p) { return p; }
    },
    QuadIn {
        double ease(double p) { return p * p; }
    },
    QuadOut {
        double ease(double p) { return 1 - (1 - p) * (1 - p); }
    },
    QuadInOut {
        double ease(double p) { return p < 0.5 ? 2 * p * p : 1 - 2 * (1 - p) * (1 - p); }
    },
    CubicIn {
        double ease(double p) { return p * p * p; }
    },
    CubicOut {
        double ease(double p) { double q = 1 - p; return 1 - q * q * q; }
    },
    CubicInOut {
        double ease(double p) { double q = 2 - 2 * p; return p < 0.5 ? 4 * p * p * p : 1 - q * q * q / 2; }
    },
    SineIn {
        double ease(double p) { return 1 - Math.cos(p * Math.PI / 2); }
    },
    SineOut {
        double ease(double p) { return Math.sin(p * Math.PI / 2); }
    },
    SineInOut {
        double ease(double p) { return (1 - Math.cos(p * Math.PI)) / 2; }
    };

    abstract double ease(double p);
}
