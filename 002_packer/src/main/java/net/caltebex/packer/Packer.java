package net.caltebex.packer;

/**
 * This class is responsible for go through the tree and "pack" the items.
 * It is agnostic about how it splits, orders it's children and when something can be packed
 */
public class Packer {
    /**
     * Only stored and returned here; insert never reads it.
     */
    private float sanding = 0;
    private Clipper clipper = null;
    private Orderer orderer = null;
    private Splitter splitter = null;

    public Packer(Orderer orderer, Splitter splitter, Clipper clipper) {
        this.orderer = orderer;
        this.splitter = splitter;
        this.clipper = clipper;
    }

    public void setClipper(Clipper clipper) {
        this.clipper = clipper;
    }

    public void setOrderer(Orderer orderer) {
        this.orderer = orderer;
    }

    public void setSplitter(Splitter splitter) {
        this.splitter = splitter;
    }

    /**
     * Stores a tolerance value for rounding errors; insert does not apply it
     * @param sanding default is zero, which means no tolerance to rounding errors
     */
    public void setSanding(float sanding) {
        this.sanding = sanding;
    }

    public float getSanding() {
        return sanding;
    }

    /**
     * The receiving node is marked taken with null data.
     */
    public PackNode insert(PackNode node, Rectangle rect) {
        return insert(node, rect, null);
    }

    /**
     * The most important method, it will try to place a node somewhere in any of the children of the argument node
     * and it will look at the presence of children and rely on it's rules for ordering and splitting when doing so
     * @param node the node to insert into
     * @param rect the rectangle of the incoming item
     * @param data the data stored in the node that receives the item
     * @return the node the item was placed in, or null if it did not fit
     */
    public PackNode insert(PackNode node, Rectangle rect, Object data) {
        //try to insert
        //check if it's a leaf
        if (!node.isLeaf()) {
            //it's not, check if we fit in
            if (rect.width <= node.getArea().width && rect.height <= node.getArea().height) {
                //we do fit in, order children
                int[] order = orderer.order(node, rect);
                //insert into children
                for (final int childIndex : order) {
                    // Depth-first search: the first child subtree that accepts the item wins, and
                    // later children are not tried.
                    PackNode newNode = insert(node.children[childIndex], rect, data);
                    if (newNode != null) {
                        //found and inserted
                        return newNode;
                    }
                }

                //all children failed
                return null;
            }

            //does not fit in
            return null;
        }

        //check if it's taken
        if (node.isTaken()) {
            // A taken leaf is never split, so an item never shares a node with another.
            return null; //it's taken
        }

        //check whether it's possible to insert
        if (!(node.getArea().width < rect.width) && !(node.getArea().height < rect.height)) {
            //yes it does
            if (node.getArea().width == rect.width && node.getArea().height == rect.height) {
                //it's a perfect fit
                //check clipper
                if (clipper != null && !clipper.inside(node.getArea(), rect)) {
                    //it fits but not dry, it has to go in the water
                    return null;
                }

                // Only exact matches are stored. A 4x6 item in a 10x10 leaf is placed only after
                // splits yield a 4x6 child.
                node.populate(data); //mark as taken
                return node; //return node
            } else {
                //it's a leaf, split to fit the incoming item if it doesn't fit perfectly and insert it into the first new leaf
                node.children = splitter.split(node, rect);
                // Whatever child the splitter puts first receives the item. If it is larger, it is
                // split again; if it is smaller, this returns null even though other children
                // exist.
                return  insert(node.children[0], rect, data);
            }
        }


        //no, it doesn't
        return null;

    }
}
