package net.caltebex.packer;

/**
 * This interface is implemented by someone who wants to split a node following a particular splitting scheme
 * ahead of packing.
 */
public interface Presplitter {
    /**
     * Split the given node and return the generated nodes in the order they were created.
     * @param node the node to split
     * @return the nodes created by the split
     */
    PackNode[] split(PackNode node);
}
