package net.caltebex.rndr.svg;

import java.util.ArrayList;
import java.util.List;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.draw.Contour;
import net.caltebex.rndr.draw.Segment;
import net.caltebex.rndr.draw.Shape;
import net.caltebex.rndr.math.Transform;
import net.caltebex.rndr.math.Vector2;

/**
 * A path element: its commands, in the order of the d attribute, and its colors.
 */
public class Path extends Element {
    public List<Command> commands = new ArrayList<>();
    public Color fill;
    public Color stroke;

    /**
     * The path as a Shape with this id and colors. Every M starts a contour, Z closes it, and the
     * path's transform is applied to all points. Arcs become straight lines to their end point.
     */
    public Shape shape() {
        Shape shape = new Shape();
        shape.id = id;
        shape.fill = fill;
        shape.stroke = stroke;

        Contour contour = null;
        Vector2 cursor = new Vector2(0, 0);
        Vector2 start = new Vector2(0, 0);
        // The last control point of the previous command, reflected by S and T.
        Vector2 lastControl = null;
        char lastOp = ' ';

        for (Command command : commands) {
            char op = Character.toUpperCase(command.op);
            boolean relative = command.op != op;
            Vector2 origin = relative ? cursor : new Vector2(0, 0);
            Segment segment = null;
            Vector2 control = null;

            switch (op) {
                case 'M':
                    cursor = offset(origin, command.vector(0, 1));
                    start = cursor;
                    contour = null;
                    break;
                case 'L':
                    segment = new Segment(cursor, offset(origin, command.vector(0, 1)));
                    break;
                case 'H':
                    segment = new Segment(cursor, new Vector2(command.operands.get(0) + (relative ? cursor.x : 0), cursor.y));
                    break;
                case 'V':
                    segment = new Segment(cursor, new Vector2(cursor.x, command.operands.get(0) + (relative ? cursor.y : 0)));
                    break;
                case 'C':
                    control = offset(origin, command.vector(2, 3));
                    segment = new Segment(cursor, offset(origin, command.vector(0, 1)), control, offset(origin, command.vector(4, 5)));
                    break;
                case 'S':
                    control = offset(origin, command.vector(0, 1));
                    segment = new Segment(cursor, reflect(lastOp == 'C' || lastOp == 'S', lastControl, cursor), control, offset(origin, command.vector(2, 3)));
                    break;
                case 'Q':
                    control = offset(origin, command.vector(0, 1));
                    segment = new Segment(cursor, control, offset(origin, command.vector(2, 3)));
                    break;
                case 'T':
                    control = reflect(lastOp == 'Q' || lastOp == 'T', lastControl, cursor);
                    segment = new Segment(cursor, control, offset(origin, command.vector(0, 1)));
                    break;
                case 'A':
                    segment = new Segment(cursor, offset(origin, command.vector(5, 6)));
                    break;
                case 'Z':
                    if (contour != null) {
                        if (cursor.x != start.x || cursor.y != start.y) {
                            contour.segments.add(new Segment(cursor, start));
                        }
                        contour.closed = true;
                    }
                    contour = null;
                    cursor = start;
                    break;
                default:
                    break;
            }

            if (segment != null) {
                if (contour == null) {
                    contour = new Contour();
                    shape.contours.add(contour);
                }
                contour.segments.add(segment);
                cursor = segment.end;
            }
            lastControl = control;
            lastOp = op;
        }

        if (transform != Transform.Identity) {
            for (Contour c : shape.contours) {
                for (int i = 0; i < c.segments.size(); i++) {
                    c.segments.set(i, c.segments.get(i).transform(transform.matrix));
                }
            }
        }
        return shape;
    }

    private static Vector2 offset(Vector2 origin, Vector2 v) {
        return new Vector2(origin.x + v.x, origin.y + v.y);
    }

    /**
     * The previous control point mirrored about the cursor, or the cursor itself when the previous
     * command had no matching control point.
     */
    private static Vector2 reflect(boolean matches, Vector2 control, Vector2 cursor) {
        if (matches) {
            return new Vector2(2 * cursor.x - control.x, 2 * cursor.y - control.y);
        }
        return cursor;
    }
}
