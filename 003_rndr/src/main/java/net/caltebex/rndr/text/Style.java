/*
 * Serializable bundle of text-drawing settings, with a copy constructor for deriving variants from
 * an existing style.
 */
package net.caltebex.rndr.text;

import java.io.Serializable;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.font.FontMap;

public class Style implements Serializable {
  public enum Align {
    Left,
    Right,
    Center
  }

  /**
   * The copy gets new Color objects for fill and stroke and a new ellipsis string, but shares the
   * same FontMap.
   */
  public Style(Style style) {
    this.font = style.font;
    this.fill = style.fill == null ? null : new Color(style.fill);
    this.stroke = style.stroke == null ? null : new Color(style.stroke);
    this.leading = style.leading;
    this.tracking = style.tracking;
    this.ellipsis = new String(style.ellipsis);
    this.align = style.align;
  }

  public Style() {

  }

  public FontMap font;
  /**
   * Fill defaults to white, while stroke and align default to null.
   */
  public Color fill = Color.WHITE;
  public Color stroke = null;
  public double leading = 0;
  public double tracking = 0;
  public String ellipsis = "...";
  public Align align;
}
