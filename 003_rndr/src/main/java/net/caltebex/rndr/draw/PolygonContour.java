/*
 * Ordered vertex list for one polygon contour, with a closed flag that defaults to true; reverse
 * flips the order in place and returns the same contour for chaining.
 */
package net.caltebex.rndr.draw;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PolygonContour implements Iterable<Vertex>, Serializable {

    public List<Vertex> vertices;

    public boolean closed = true;

    {
        vertices = new ArrayList<Vertex>();
    }

    @Override
    public Iterator<Vertex> iterator() {
        return vertices.iterator();
    }

    public PolygonContour reverse() {
        Collections.reverse(vertices);
        return this;
    }

    @Override
    public String toString() {
        return "PolygonContour{" +
                "vertices=" + vertices +
                ", closed=" + closed +
                '}';
    }
}
