package net.caltebex.rndr.text;

import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.font.FontMap;
import net.caltebex.rndr.font.image.FontImageMapRendererGL3;
import net.caltebex.rndr.math.Matrix44;

/**
 * Writes lines of text with a FontImageMap through FontImageMapRendererGL3. The cursor is the pen
 * position in modelView space, its y the baseline; y grows downward from line to line.
 */
public class Writer {
    private final GL3 gl3;
    private final FontImageMapRendererGL3 renderer;

    private Matrix44 projection = Matrix44.Identity;
    private Matrix44 modelView = Matrix44.Identity;
    private FontMap font;

    private double cursorX;
    private double cursorY;
    /**
     * Where newLine returns the cursor to.
     */
    private double left;

    public Writer(GL3 gl3) {
        this.gl3 = gl3;
        this.renderer = new FontImageMapRendererGL3(gl3);
    }

    public void projection(Matrix44 projection) {
        this.projection = projection;
    }

    public void modelView(Matrix44 modelView) {
        this.modelView = modelView;
    }

    /**
     * Must be a FontImageMap.
     */
    public void font(FontMap font) {
        this.font = font;
    }

    public void fill(Color fill) {
        renderer.fill(fill);
    }

    public void cursor(double x, double y) {
        cursorX = x;
        cursorY = y;
    }

    /**
     * Puts the cursor at the box's top left corner, which is also where new lines start. The box
     * does not clip.
     */
    public void box(double x, double y, double width, double height) {
        left = x;
        cursor(x, y);
    }

    /**
     * The distance text() moves the cursor for this string.
     */
    public double textWidth(String text) {
        return renderer.width(font, text);
    }

    /**
     * Draws at the cursor and moves the cursor to the end of the text.
     */
    public Writer text(String text) {
        renderer.render(gl3, projection, modelView, font, text, cursorX, cursorY);
        cursorX += textWidth(text);
        return this;
    }

    /**
     * Moves down one line height (font height plus leading).
     */
    public Writer newLine() {
        cursor(left, cursorY + font.fontHeight() + font.leading());
        return this;
    }

    /**
     * Moves down by the font height only; after box() this puts the first baseline just inside the
     * box.
     */
    public Writer gaplessNewLine() {
        cursor(left, cursorY + font.fontHeight());
        return this;
    }
}
