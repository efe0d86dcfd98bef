/*
 * Exposes a font's height and leading to the code that lays out text.
 */
package net.caltebex.rndr.font;

public interface FontMap {
    public double fontHeight();
    public double leading();
}
