package net.caltebex.rndr.draw;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Consecutive segments; each one starts where the previous one ends.
 */
public class Contour implements Iterable<Segment> {
    public List<Segment> segments = new ArrayList<>();
    public boolean closed = false;

    @Override
    public Iterator<Segment> iterator() {
        return segments.iterator();
    }
}
