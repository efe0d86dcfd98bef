/*
 * SVG container element that keeps its child elements in order, along with a name.
 */
package net.caltebex.rndr.svg;

import java.util.ArrayList;
import java.util.List;

public class Group extends Element {
    public List<Element> elements = new ArrayList<>();
    public String name;
}
