package net.caltebex.rndr.font.vector;

import java.util.HashMap;
import java.util.Map;

import net.caltebex.rndr.draw.Composition;
import net.caltebex.rndr.draw.Tessellation;
import net.caltebex.rndr.font.FontMap;

/**
 * Glyph outlines of one font at one size, with the baseline at y = 0 and y growing downward.
 */
public class FontVectorMap implements FontMap {

    public static class Entry {
        /**
         * The advance.
         */
        public double width;
        public Composition composition;
        public Tessellation tessellation;
    }

    public Map<Character, Entry> characters = new HashMap<>();

    /**
     * Ascent: distance from the top of the line to the baseline.
     */
    double fontHeight;
    /**
     * Descent plus line gap.
     */
    double leading;

    @Override
    public double fontHeight() {
        return fontHeight;
    }

    @Override
    public double leading() {
        return leading;
    }
}
