package net.caltebex.packer;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * The area of a pack node: its top left corner and its size.
 */
public class Rectangle implements Serializable {
    public Point2D.Double topLeft;
    public double width;
    public double height;

    public Rectangle(double x, double y, double width, double height) {
        this.topLeft = new Point2D.Double(x, y);
        this.width = width;
        this.height = height;
    }
}
