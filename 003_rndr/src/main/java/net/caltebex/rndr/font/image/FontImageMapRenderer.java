/*
 * Draws text with the fixed-function GL2 pipeline from a FontImageMap, a glyph atlas texture with
 * per-glyph metrics. render sets the colour and begins a fragment shader shared by all instances,
 * feeding it the clip box and viewport height. It then walks the string with kerning and tracking
 * and emits one textured quad per glyph through renderCharacterQuad. clip, noClip, fill and noFill
 * set the state that the next render call reads.
 */
package net.caltebex.rndr.font.image;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.draw.Rectangle;
import net.caltebex.rndr.font.FontMap;
import net.caltebex.rndr.font.FontMapRenderer;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;

public class FontImageMapRenderer implements FontMapRenderer {
    /**
     * Built once with the GL of the first constructor call and reused by every later instance.
     */
    public static Shader shader = null;

    public double clipLeft = -1;
    public double clipRight = 1 << 15;
    public double clipTop = -1;
    public double clipBottom = 1 << 15;
    /**
     * A null fill makes render return an empty list without drawing.
     */
    public Color fill = Color.WHITE;

    public enum VerticalPositioning { Baseline, Height }
    public VerticalPositioning verticalPositioning = VerticalPositioning.Baseline;

    public FontImageMapRenderer(GL gl) {
        if(shader == null) {
            shader = Shader.createShader(gl, FragmentShader.load(gl, FontImageMapRenderer.class.getResourceAsStream("/shaders/font.frag")));
        }
    }

    @Override
    public List<CharacterRectangle> render(GL gl, FontMap fontMap, String text, double x, double y) {
        return render(gl, fontMap, text, x, y, 0);
    }

    @Override
    public List<CharacterRectangle> render(GL gl, FontMap fontMap, String text, double x, double y, double tracking) {
        List<CharacterRectangle> result = new ArrayList<CharacterRectangle>();

        if(fill == null) {
            return result;
        }

        FontImageMap fontImageMap = (FontImageMap) fontMap;
        if(text != null && fill != null) {
            gl.getGL2().glColor4d(fill.r, fill.g, fill.b, fill.a);
            shader.begin();

            // Without a clip the box spans -1 to 32768 (1 << 15); clip(10, 20, 100, 50) gives left
            // 10, top 20, right 110 and bottom 70, uploaded in the order left, right, top, bottom.
            double clipLeft = -1;
            double clipRight = 1 << 15;
            double clipTop = -1;
            double clipBottom = 1 << 15;
            if(clipRectangle != null) {
                clipLeft = clipRectangle.x;
                clipTop = clipRectangle.y;
                clipRight = clipLeft + clipRectangle.width;
                clipBottom = clipTop + clipRectangle.height;
            }

            shader.setUniform4f("clipArea", (float)clipLeft, (float)clipRight, (float)clipTop, (float)clipBottom);

            int [] viewport = new int[4];
            gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
            shader.setUniform1f("viewHeight", viewport[3]);

            fontImageMap.getTexture().enable(gl);
            fontImageMap.getTexture().bind(gl);

            GL2 gl2 = gl.getGL2();

            gl2.glEnable(GL.GL_BLEND);
			// Source colour is added unscaled and the destination is scaled by one minus source
			// alpha, which is the blend for premultiplied alpha.
			gl2.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);

            float xoff = 0;
            for(int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // A non-breaking space is drawn as a plain space, but kerning still reads the
                // original previous character from text.
                if(c == '\u00A0') {
                    c  = ' ';
                }


                // Kerning and tracking go between a glyph and its predecessor, so the first glyph
                // sits at x; with tracking 2, "AV" puts V at width(A) + kerning(A, V) + 2.
                if(i != 0 ) {
                    char left = text.charAt(i-1);
                    float kerning = fontImageMap.kerning(left, c);
                    xoff += kerning;
                }



                if(i!=0) {
                    xoff+=tracking;
                }

                // Only glyphs in the atlas get a rectangle, as wide as their padded atlas cell and
                // as tall as the font; xoff is truncated, so 10.7 places the glyph at x + 10.
                if(fontImageMap.getMap().get(c) != null) {
                    result.add(new CharacterRectangle(c, x + (int) xoff, y, fontImageMap.getMap().get(c).getArea().width, fontMap.fontHeight()));
                }
                this.renderCharacterQuad(fontImageMap, c, x + (int) xoff, y, gl2);

                // The advance is added for every character, even one with no atlas entry, whose
                // quad is skipped.
                xoff += fontImageMap.characterWidth(c);
            }


            gl2.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
            gl2.glDisable(GL2.GL_BLEND);

            fontImageMap.getTexture().disable(gl);

            shader.end();
        }
        return result;
    }

    @Override
    public List<CharacterRectangle> render(GL3 gl, Matrix44 projection, Matrix44 modelView, FontMap fontMap, String text, double x, double y) {
        return null;
    }

    @Override
    public List<CharacterRectangle> render(GL3 gl, Matrix44 projection, Matrix44 modelView, FontMap fontMap, String text, double x, double y, double tracking) {
        return null;
    }

    private Rectangle clipRectangle;

    @Override
    public void clip(double left, double top, double width, double height) {
        this.clipRectangle = new Rectangle(left, top, width, height);
    }

    @Override
    public void noClip() {
        this.clipRectangle = null;
    }

    @Override
    public void fill(Color color) {
        fill = new Color(color);
    }

    @Override
    public void noFill() {
        fill = null;
    }

    @Override
    public void stroke(Color color) {

    }

    @Override
    public void noStroke() {

    }

    @Override
    public double width(FontMap fontMap, String text) {
        // Sums advances and kerning as render does but ignores tracking; an empty string gives 0.
        double width = 0;
        FontImageMap fontImageMap = (FontImageMap) fontMap;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (i != 0) {
                char left = text.charAt(i - 1);
                float kerning = fontImageMap.kerning(left, c);
                width += kerning;
            }
            width += fontImageMap.characterWidth(c);
        }
        return width;
    }

    /**
     * Draws one glyph with the atlas bound and blending on, without beginning the shader or
     * setting colour or clip.
     */
    public void render(GL gl, FontImageMap fontImageMap, char character, int x, int y) {
        fontImageMap.getTexture().enable(gl);
        fontImageMap.getTexture().bind(gl);

        GL2 gl2 = gl.getGL2();

        gl2.glEnable(GL2.GL_BLEND);
        gl2.glBlendFunc(GL2.GL_ONE, GL2.GL_ONE_MINUS_SRC_ALPHA);

        this.renderCharacterQuad(fontImageMap, character, x, y, gl2);

        gl2.glDisable(GL2.GL_BLEND);
        fontImageMap.getTexture().disable(gl);
    }

    /**
     * Sanding pads each atlas cell: the quad is the cell minus 2·s, and texture coordinates start
     * s inside the cell, both divided by the texture height. A cell at x 10 with width 18 and s =
     * 2, in a texture 256 high, gives u0 = 12/256 and u1 = 26/256.
     */
    private void renderCharacterQuad(FontImageMap fontImageMap, char character, double x, double y, GL2 gl2) {
        float s = fontImageMap.getSanding();
        float packSize = fontImageMap.getTexture().getHeight();

        if (fontImageMap.getMap().get(character) != null) {
            gl2.glBegin(GL2.GL_QUADS);

            double characterWidth = fontImageMap.getMap().get(character).getArea().width - 2.0f * s;
            double characterHeight = fontImageMap.getMap().get(character).getArea().height - 2.0f * s;

            double u0 = (fontImageMap.getMap().get(character).getArea().topLeft.x + s) / packSize;
            double v0 = (fontImageMap.getMap().get(character).getArea().topLeft.y + s) / packSize;
            double u1 = u0 + characterWidth / packSize;
            double v1 = v0 + characterHeight / packSize;

            FontImageMapBuilder.Entry e = (FontImageMapBuilder.Entry) fontImageMap.getMap().get(character).getData();
            // The minimum corner of the glyph's pixel bounds offsets the quad from the pen
            // position.
            float xo = (float) e.pixelBounds.getMinX();
            float yo = (float) e.pixelBounds.getMinY();

            // Height mode shifts the glyph by the font height along y.
            if (verticalPositioning == VerticalPositioning.Height) {
                yo += fontImageMap.fontHeight;
            }

            // Each texture coordinate is set before its vertex, in the order top-left, top-right,
            // bottom-right, bottom-left.
            gl2.glTexCoord2d(u0, v0);
            gl2.glVertex2d(x + xo, y + yo);
            gl2.glTexCoord2d(u1, v0);
            gl2.glVertex2d(x + characterWidth + xo, y + yo);
            gl2.glTexCoord2d(u1, v1);
            gl2.glVertex2d(x + characterWidth + xo, y + characterHeight + yo);
            gl2.glTexCoord2d(u0, v1);
            gl2.glVertex2d(x + xo, y + characterHeight + yo);

            gl2.glEnd();
        }
    }
}
