package net.caltebex.packer;

import java.io.Serializable;

/**
 * There is the normal node behaviour they are allowed to create children in case of split and allowed to access their bounds rect
 */
public class PackNode implements Serializable {
    private Rectangle area; //a node always knows how big it is
    /**
     * Packer assigns this array directly when splitting a leaf.
     */
    public PackNode[] children = null; //a node might have children
    private boolean taken = false; //a node knows whether something is in it
    private Object data; //nodes may contain additional data - can be set arbitrarily

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isTaken() {
        return taken;
    }

    public PackNode(Rectangle rect) {
        this.area = rect;
    }

    public Rectangle getArea() {
        return area;
    }

    public boolean isLeaf() {
        // An array holding only nulls still counts as a leaf, so the node can be split again.
        if (children == null) {
            return true;
        }

        for (PackNode c : children) {
            if (c != null) {
                return false;
            }
        }

        return true;
    }

    public void evacuate() {
        assert taken;
        taken = false;
        data = null;
    }

    public void populate(Object data) {
        // Packer checks isTaken before calling this, so the assertion holds on that path.
        assert !taken;
        taken = true;
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
