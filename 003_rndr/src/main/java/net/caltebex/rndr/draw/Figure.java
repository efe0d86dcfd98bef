/*
 * Holds an ordered list of polygons that can be iterated, looked up by id or id pattern, and
 * measured for a combined bounding rectangle.
 */
package net.caltebex.rndr.draw;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Figure implements Iterable<Polygon>, Serializable {
    public List<Polygon> polygons = new ArrayList<>();


    /**
     * Unions the polygons' own bounds. Bounds (0, 0, 10, 5) and (8, -2, 4, 4) give minimum (0, -2)
     * and maximum (12, 5), so the result is (0, -2, 12, 7). With no polygons the infinities stay
     * unchanged and the result is (+∞, +∞, -∞, -∞).
     */
    public Rectangle bounds() {
        double minx = Double.POSITIVE_INFINITY;
        double maxx = Double.NEGATIVE_INFINITY;
        double maxy = Double.NEGATIVE_INFINITY;
        double miny = Double.POSITIVE_INFINITY;

        for (Polygon polygon : this.polygons) {
            Rectangle localBounds = polygon.bounds();
            minx = Math.min(minx, localBounds.x);
            miny = Math.min(miny, localBounds.y);
            maxx = Math.max(maxx, localBounds.x + localBounds.width);
            maxy = Math.max(maxy, localBounds.y + localBounds.height);
        }
        return new Rectangle(minx, miny, maxx - minx, maxy - miny);
    }

    @Override
    public Iterator<Polygon> iterator() {
        return polygons.iterator();
    }

    public Figure addPolygon(Polygon polygon) {
        polygons.add(polygon);
        return this;
    }

    /**
     * Returns the first polygon whose id equals name, or null if none does; name must not be null,
     * since name.equals is called on it.
     */
    public Polygon polygon(String name) {
        for(Polygon polygon : polygons) {
            if (name.equals(polygon.id)) {
                return polygon;
            }
        }
        return null;
    }

    /**
     * Returns a new list of the polygons whose id matches regex as a whole (String.matches);
     * polygons without an id are skipped.
     */
    public List<Polygon> polygons(String regex) {
        List<Polygon> result = new ArrayList<>();
        for(Polygon polygon : polygons) {
            if (polygon.id != null && polygon.id.matches(regex)) {
                result.add(polygon);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "Figure{" +
                "polygons=" + polygons +
                '}';
    }
}
