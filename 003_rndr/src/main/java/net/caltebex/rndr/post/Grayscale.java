package net.caltebex.rndr.post;

/**
 * Anchor class for loading post-processing resources.
 */
public class Grayscale {
}
