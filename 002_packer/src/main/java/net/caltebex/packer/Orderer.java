package net.caltebex.packer;

/**
 * Returned values index node.children. Packer tries them in this order and stops at the first
 * success.
 */
public interface Orderer {
    /**
     * Define in which order the children of the node should be tested against the rectangle, the method should return the indices of the children in the array.
     * Must never return null.
     * @param node
     * @param rectangle
     * @return the ordering of the nodes
     */
    int[] order(PackNode node, Rectangle rectangle);
}
