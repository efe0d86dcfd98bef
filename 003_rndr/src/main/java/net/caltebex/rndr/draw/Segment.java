package net.caltebex.rndr.draw;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Vector2;

/**
 * A line (no control points), a quadratic (one) or a cubic (two) Bézier segment.
 */
public class Segment {
    public Vector2 start;
    public Vector2 end;
    public Vector2[] control;

    public Segment(Vector2 start, Vector2 end) {
        this.start = start;
        this.end = end;
        this.control = new Vector2[0];
    }

    public Segment(Vector2 start, Vector2 control, Vector2 end) {
        this.start = start;
        this.end = end;
        this.control = new Vector2[] { control };
    }

    public Segment(Vector2 start, Vector2 control0, Vector2 control1, Vector2 end) {
        this.start = start;
        this.end = end;
        this.control = new Vector2[] { control0, control1 };
    }

    /**
     * The point at t, with t = 0 at start and t = 1 at end.
     */
    public Vector2 position(double t) {
        double it = 1.0 - t;
        if (control.length == 0) {
            return new Vector2(it * start.x + t * end.x, it * start.y + t * end.y);
        } else if (control.length == 1) {
            double a = it * it, b = 2 * it * t, c = t * t;
            return new Vector2(a * start.x + b * control[0].x + c * end.x,
                    a * start.y + b * control[0].y + c * end.y);
        } else {
            double a = it * it * it, b = 3 * it * it * t, c = 3 * it * t * t, d = t * t * t;
            return new Vector2(a * start.x + b * control[0].x + c * control[1].x + d * end.x,
                    a * start.y + b * control[0].y + c * control[1].y + d * end.y);
        }
    }

    /**
     * Always three points: start, control and end. A line gets its midpoint as control; a cubic is
     * approximated by the quadratic whose control point is (3 (c0 + c1) - (start + end)) / 4.
     */
    public List<Vector2> quadraticBezier() {
        Vector2 c;
        if (control.length == 0) {
            c = new Vector2((start.x + end.x) / 2, (start.y + end.y) / 2);
        } else if (control.length == 1) {
            c = control[0].copy();
        } else {
            c = new Vector2((3 * (control[0].x + control[1].x) - start.x - end.x) / 4,
                    (3 * (control[0].y + control[1].y) - start.y - end.y) / 4);
        }
        List<Vector2> result = new ArrayList<>();
        result.add(start.copy());
        result.add(c);
        result.add(end.copy());
        return result;
    }

    /**
     * A copy with every point mapped by the xy part of the matrix. The matrix elements are read at
     * float precision.
     */
    public Segment transform(Matrix44 matrix) {
        FloatBuffer fb = FloatBuffer.allocate(16);
        matrix.toFloatBuffer(fb);
        Segment result = new Segment(transform(fb, start), transform(fb, end));
        result.control = new Vector2[control.length];
        for (int i = 0; i < control.length; i++) {
            result.control[i] = transform(fb, control[i]);
        }
        return result;
    }

    /**
     * fb holds the matrix in column-major order.
     */
    private static Vector2 transform(FloatBuffer fb, Vector2 v) {
        return new Vector2(fb.get(0) * v.x + fb.get(4) * v.y + fb.get(12),
                fb.get(1) * v.x + fb.get(5) * v.y + fb.get(13));
    }
}
