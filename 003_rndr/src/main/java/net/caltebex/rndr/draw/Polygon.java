/*
 * Holds one flattened shape: contours of vertices with id, colours and a transform, and measures
 * their vertex bounding box. Composition.figure fills these, and Tessellation turns their fill and
 * stroke into GL primitives.
 */
package net.caltebex.rndr.draw;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.math.Transform;

/**
 * Flattened contours with an id, colors and a transform applied when drawn; a null color is not
 * drawn.
 */
public class Polygon implements Iterable<PolygonContour>, Serializable {
    public String id;
    public Color fill;
    public Color stroke;
    /**
     * Composition.figure bakes batch transforms into the vertices and leaves this at identity.
     */
    public Transform transform = Transform.Identity;
    public List<PolygonContour> contours = new ArrayList<>();

    /**
     * Bounds of the vertices, without the transform.
     */
    public Rectangle bounds() {
        // Infinite starting bounds let the first vertex set all four values; with no vertices the
        // rectangle sits at positive infinity with width and height of negative infinity.
        double minx = Double.POSITIVE_INFINITY;
        double miny = Double.POSITIVE_INFINITY;
        double maxx = Double.NEGATIVE_INFINITY;
        double maxy = Double.NEGATIVE_INFINITY;
        for (PolygonContour contour : contours) {
            for (Vertex vertex : contour) {
                minx = Math.min(minx, vertex.position.x);
                miny = Math.min(miny, vertex.position.y);
                maxx = Math.max(maxx, vertex.position.x);
                maxy = Math.max(maxy, vertex.position.y);
            }
        }
        // Vertices (1, 2) and (4, 7) give x 1, y 2, width 3 and height 5.
        return new Rectangle(minx, miny, maxx - minx, maxy - miny);
    }

    @Override
    public Iterator<PolygonContour> iterator() {
        return contours.iterator();
    }

    @Override
    public String toString() {
        return "Polygon{" +
                "id='" + id + '\'' +
                ", contours=" + contours +
                '}';
    }
}
