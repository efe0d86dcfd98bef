package net.caltebex.rndr.draw;

import java.util.ArrayList;
import java.util.List;

import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Vector2;

/**
 * A tree of batches and shapes with curved contours.
 */
public class Composition {
    public Node root = new Batch();

    /**
     * One Polygon per Shape, in depth-first order, with its contours sampled into vertices. Batch
     * transforms are applied to the vertices, so every polygon keeps the identity transform.
     */
    public Figure figure() {
        Figure figure = new Figure();
        addPolygons(figure, root, Matrix44.Identity);
        return figure;
    }

    private void addPolygons(Figure figure, Node node, Matrix44 matrix) {
        if (node instanceof Batch) {
            Batch batch = (Batch) node;
            Matrix44 batchMatrix = matrix.multiply(batch.transform.matrix);
            for (Node child : batch.nodes) {
                addPolygons(figure, child, batchMatrix);
            }
        } else if (node instanceof Shape) {
            Shape shape = (Shape) node;
            Polygon polygon = new Polygon();
            polygon.id = shape.id;
            polygon.fill = shape.fill;
            polygon.stroke = shape.stroke;
            for (Contour contour : shape) {
                polygon.contours.add(flatten(contour, matrix));
            }
            figure.addPolygon(polygon);
        }
    }

    private static PolygonContour flatten(Contour contour, Matrix44 matrix) {
        PolygonContour result = new PolygonContour();
        result.closed = contour.closed;
        for (Segment local : contour) {
            Segment segment = local.transform(matrix);
            List<Vector2> points;
            if (segment.control.length == 0) {
                points = new ArrayList<>();
                points.add(segment.start);
                points.add(segment.end);
            } else if (segment.control.length == 1) {
                points = new BezierQuadraticRenderer().render(segment.start, segment.control[0], segment.end);
            } else {
                points = new BezierCubicRenderer().render(segment.start, segment.control[0], segment.control[1], segment.end);
            }
            // Each segment starts where the previous one ended, so only the first adds its start.
            for (int i = result.vertices.isEmpty() ? 0 : 1; i < points.size(); i++) {
                result.vertices.add(new Vertex(points.get(i)));
            }
        }
        // A closed contour returns to its first vertex; the repeated vertex is dropped.
        int n = result.vertices.size();
        if (contour.closed && n > 1) {
            Vector2 first = result.vertices.get(0).position;
            Vector2 last = result.vertices.get(n - 1).position;
            if (first.x == last.x && first.y == last.y) {
                result.vertices.remove(n - 1);
            }
        }
        return result;
    }

    /**
     * The shapes whose id matches regex, in depth-first order. A shape without an id is matched
     * as the empty string, so ".*" returns every shape.
     */
    public List<Shape> shapes(String regex) {
        List<Shape> result = new ArrayList<>();
        addShapes(result, root, regex);
        return result;
    }

    private void addShapes(List<Shape> result, Node node, String regex) {
        if (node instanceof Batch) {
            for (Node child : ((Batch) node).nodes) {
                addShapes(result, child, regex);
            }
        } else if (node instanceof Shape) {
            Shape shape = (Shape) node;
            if ((shape.id == null ? "" : shape.id).matches(regex)) {
                result.add(shape);
            }
        }
    }
}
