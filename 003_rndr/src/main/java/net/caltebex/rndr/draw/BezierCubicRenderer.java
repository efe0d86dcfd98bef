package net.caltebex.rndr.draw;

import java.util.ArrayList;
import java.util.List;

import net.caltebex.rndr.math.Vector2;

/**
 * Samples a cubic Bézier curve into a polyline.
 */
public class BezierCubicRenderer {

    /**
     * Points from p0 to p1 inclusive, about one per 4 units of control polygon length and at least
     * four segments.
     */
    public List<Vector2> render(Vector2 p0, Vector2 c0, Vector2 c1, Vector2 p1) {
        return sample(new Segment(p0, c0, c1, p1), p0, c0, c1, p1);
    }

    static List<Vector2> sample(Segment segment, Vector2... hull) {
        double length = 0;
        for (int i = 1; i < hull.length; i++) {
            length += Math.hypot(hull[i].x - hull[i - 1].x, hull[i].y - hull[i - 1].y);
        }
        int steps = Math.max(4, (int) Math.ceil(length / 4.0));
        List<Vector2> result = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            result.add(segment.position(i / (double) steps));
        }
        return result;
    }
}
