package net.caltebex.rndr.draw;

import java.io.Serializable;

/**
 * An axis-aligned rectangle given by its top-left corner and its size.
 */
public class Rectangle implements Serializable {
    public double x;
    public double y;
    public double width;
    public double height;

    public Rectangle(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
