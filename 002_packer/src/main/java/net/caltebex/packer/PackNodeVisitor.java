/*
 * Callback contract: implementers receive one PackNode per visit call.
 */
package net.caltebex.packer;

public interface PackNodeVisitor {
    public void visit(PackNode node);
}
