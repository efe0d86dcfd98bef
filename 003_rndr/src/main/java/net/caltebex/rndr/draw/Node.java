package net.caltebex.rndr.draw;

/**
 * An element of a Composition tree: a Batch or a Shape.
 */
public abstract class Node {
}
