package net.caltebex.packer;

/**
 * Packer stores the result as node.children and first inserts into index 0.
 */
public interface Splitter {
    /**
     * Add children to the node which the incoming rectangle will be placed into and return
     * the created children on request
     * @param node the parent of the split children
     * @param rect the rectangle of the incoming node to pack
     * @return the children resulting from the split in the order which they should be packed the incoming node into
     */
    PackNode[] split(PackNode node, Rectangle rect);
}
