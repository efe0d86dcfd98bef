/*
 * Drives Packer.insert with a guillotine splitter and an in-order orderer, checking where three
 * items land in a 10 by 10 root and that a full root or a too small root yields null.
 */
package net.caltebex.packer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PackerTest {
    /** Guillotine split: cuts off the item's width first, then its height, child 0 holding the item's side. */
    static final Splitter SPLITTER = (node, r) -> {
        Rectangle a = node.getArea();
        double x = a.topLeft.x, y = a.topLeft.y;
        // Width is cut first; for a 4 by 6 item in the 10 by 10 root the widths differ, giving
        // children 4 by 10 at x 0 and 6 by 10 at x 4.
        if (a.width != r.width) {
            return new PackNode[]{
                    new PackNode(new Rectangle(x, y, r.width, a.height)),
                    new PackNode(new Rectangle(x + r.width, y, a.width - r.width, a.height))};
        }
        // Reached only when widths match, so the cut runs across: a 4 by 4 item in a 4 by 10 node
        // gives 4 by 4 at the top and 4 by 6 below it.
        return new PackNode[]{
                new PackNode(new Rectangle(x, y, a.width, r.height)),
                new PackNode(new Rectangle(x, y + r.height, a.width, a.height - r.height))};
    };
    /**
     * Returns 0 to n-1 for every node, so children are offered in index order and the item's side,
     * child 0, comes first.
     */
    static final Orderer ORDERER = (node, r) -> {
        int[] order = new int[node.children.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        return order;
    };

    @Test
    public void insertPlacesRectanglesApartAndRefusesOneThatDoesNotFit() {
        Packer packer = new Packer(ORDERER, SPLITTER, null);
        PackNode root = new PackNode(new Rectangle(0, 0, 10, 10));

        PackNode a = packer.insert(root, new Rectangle(0, 0, 4, 6), "a");
        PackNode b = packer.insert(root, new Rectangle(0, 0, 4, 4), "b");
        PackNode c = packer.insert(root, new Rectangle(0, 0, 6, 10), "c");

        assertNotNull(a);
        assertNotNull(b);
        assertNotNull(c);
        assertEquals("a", a.getData());
        assertEquals(0, a.getArea().topLeft.y, 0);
        assertEquals(6, b.getArea().topLeft.y, 0);
        assertEquals(4, c.getArea().topLeft.x, 0);
        assertNull(packer.insert(root, new Rectangle(0, 0, 1, 1), "full"));
        // A 3 by 3 root cannot take a 4 by 4 item, so insert gives null even on an empty tree.
        assertNull(packer.insert(new PackNode(new Rectangle(0, 0, 3, 3)), new Rectangle(0, 0, 4, 4), "big"));
    }
}
