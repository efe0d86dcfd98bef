package net.caltebex.rndr.draw;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.caltebex.rndr.color.Color;

/**
 * Curve contours with a fill and a stroke; a null color is not drawn.
 */
public class Shape extends Node implements Iterable<Contour> {
    public String id;
    public Color fill;
    public Color stroke;
    public List<Contour> contours = new ArrayList<>();

    @Override
    public Iterator<Contour> iterator() {
        return contours.iterator();
    }
}
