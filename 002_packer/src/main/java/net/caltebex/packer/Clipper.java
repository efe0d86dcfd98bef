package net.caltebex.packer;

/**
 * Packer calls this only when the item exactly matches a free leaf, passing the leaf's area first.
 */
public interface Clipper {
    /**
     * Return true if a node of dimensions specified by the rectangle parameter
     * would fit into the container under some rule (i.e. does not stick out into water)
     * @param container the area of the node being filled
     * @param rect the rectangle of the incoming item
     */
    boolean inside(Rectangle container, Rectangle rect);
}
