/*
 * Base node of the SVG tree, holding a transform and an id.
 */
package net.caltebex.rndr.svg;

import net.caltebex.rndr.math.Transform;

public class Element {
    public Transform transform = Transform.Identity;
    public String id;

    public Element() {

    }
}
