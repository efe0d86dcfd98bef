package net.caltebex.rndr.draw;

import java.util.List;

import net.caltebex.rndr.math.Vector2;

/**
 * Samples a quadratic Bézier curve into a polyline.
 */
public class BezierQuadraticRenderer {

    /**
     * Points from p0 to p1 inclusive, about one per 4 units of control polygon length and at least
     * four segments.
     */
    public List<Vector2> render(Vector2 p0, Vector2 c, Vector2 p1) {
        return BezierCubicRenderer.sample(new Segment(p0, c, p1), p0, c, p1);
    }
}
