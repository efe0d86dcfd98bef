/*
 * Plain holder of a polygon's 2D vertices in a mutable list.
 */
package net.caltebex.rndr.draw;

import java.util.ArrayList;
import java.util.List;

import net.caltebex.rndr.math.Vector2;

public class SimplePolygon {
    public List<Vector2> vertices = new ArrayList<>();
}
