/*
 * Sets out how text is drawn from a FontMap: a renderer keeps clip, fill and stroke state set by
 * the setter methods, then draws a string at a position. It has GL entry points and GL3 ones that
 * also take projection and model-view matrices. Each render call returns CharacterRectangles
 * describing where glyphs were placed, and width measures a string without drawing it.
 */
package net.caltebex.rndr.font;

import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.math.Matrix44;

public interface FontMapRenderer {
    public double width(FontMap fontMap, String text);
    public void clip(double left, double top, double width, double height);
    public void noClip();
    public void fill(Color color);
    public void noFill();
    public void stroke(Color color);
    public void noStroke();

    List<FontMapRenderer.CharacterRectangle> render(GL gl, FontMap fontMap, String text, double x, double y);
    List<FontMapRenderer.CharacterRectangle> render(GL gl, FontMap fontMap, String text, double x, double y, double tracking);
    List<FontMapRenderer.CharacterRectangle> render(GL3 gl, Matrix44 projection, Matrix44 modelView, FontMap fontMap, String text, double x, double y);
    List<FontMapRenderer.CharacterRectangle> render(GL3 gl, Matrix44 projection, Matrix44 modelView, FontMap fontMap, String text, double x, double y, double tracking);


    /**
     * Placement of one glyph in render's coordinates; the character field is package-private while
     * the box is public.
     */
    public static class CharacterRectangle {
        public CharacterRectangle(char c, double x, double y, double width, double height) {
            this.character = c;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;

        }
        char character;
        public double x;
        public double y;
        public double width;
        public double height;
    }
}
