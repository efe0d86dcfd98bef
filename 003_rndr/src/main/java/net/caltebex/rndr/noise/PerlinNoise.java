package net.caltebex.rndr.noise;

import java.util.Random;

/**
 * Gradient (Perlin) noise in three dimensions.
 */
public class PerlinNoise {

    private final int[] perm = new int[512];

    public PerlinNoise() {
        int[] p = new int[256];
        for (int i = 0; i < 256; i++) {
            p[i] = i;
        }
        Random random = new Random(0);
        for (int i = 255; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = p[i]; p[i] = p[j]; p[j] = t;
        }
        for (int i = 0; i < 512; i++) {
            perm[i] = p[i & 255];
        }
    }

    /**
     * Fractional Brownian motion: octaves of noise, each at twice the frequency and half the
     * amplitude of the previous, divided by the total amplitude.
     *
     * @return an array whose element 0 is the noise value, roughly in [-1, 1]
     */
    public double[] dbrown(double x, double y, double z, int octaves) {
        double sum = 0, amplitude = 1, frequency = 1, total = 0;
        for (int o = 0; o < octaves; o++) {
            sum += amplitude * noise(x * frequency, y * frequency, z * frequency);
            total += amplitude;
            amplitude *= 0.5;
            frequency *= 2;
        }
        return new double[] { sum / total };
    }

    /**
     * One octave of noise, zero at integer lattice points.
     */
    double noise(double x, double y, double z) {
        int xi = (int) Math.floor(x), yi = (int) Math.floor(y), zi = (int) Math.floor(z);
        double fx = x - xi, fy = y - yi, fz = z - zi;
        xi &= 255;
        yi &= 255;
        zi &= 255;
        double u = fade(fx), v = fade(fy), w = fade(fz);

        int a = perm[xi] + yi, aa = perm[a] + zi, ab = perm[a + 1] + zi;
        int b = perm[xi + 1] + yi, ba = perm[b] + zi, bb = perm[b + 1] + zi;

        return lerp(w,
                lerp(v, lerp(u, grad(perm[aa], fx, fy, fz), grad(perm[ba], fx - 1, fy, fz)),
                        lerp(u, grad(perm[ab], fx, fy - 1, fz), grad(perm[bb], fx - 1, fy - 1, fz))),
                lerp(v, lerp(u, grad(perm[aa + 1], fx, fy, fz - 1), grad(perm[ba + 1], fx - 1, fy, fz - 1)),
                        lerp(u, grad(perm[ab + 1], fx, fy - 1, fz - 1), grad(perm[bb + 1], fx - 1, fy - 1, fz - 1))));
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }

    /**
     * Dot product of the offset with one of 12 edge gradients picked by the hash.
     */
    private static double grad(int hash, double x, double y, double z) {
        int h = hash & 15;
        double u = h < 8 ? x : y;
        double v = h < 4 ? y : (h == 12 || h == 14 ? x : z);
        return ((h & 1) == 0 ? u : -u) + ((h & 2) == 0 ? v : -v);
    }
}
