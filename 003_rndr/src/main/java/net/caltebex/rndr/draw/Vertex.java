/*
 * A contour point holding only a 2D position; Tessellation shares these objects between figure
 * polygons and primitives.
 */
package net.caltebex.rndr.draw;

import java.io.Serializable;

import net.caltebex.rndr.math.Vector2;

public class Vertex implements Serializable {
    public Vector2 position;

    public Vertex(Vector2 position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "Vertex{" +
                "position=" + position +
                '}';
    }
}
