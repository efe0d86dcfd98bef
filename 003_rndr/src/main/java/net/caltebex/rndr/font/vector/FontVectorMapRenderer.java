/*
 * Draws text from a FontVectorMap through the fixed-function GL2 pipeline. Each character's
 * tessellation is drawn at a cursor that moves right by the glyph width plus tracking, and a
 * CharacterRectangle is recorded for each drawn glyph. Fill, stroke and an optional clip rectangle
 * live on the renderer and apply to later render calls. Clipping uses a fragment shader that is
 * compiled on the first render and shared by all instances.
 */
package net.caltebex.rndr.font.vector;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.draw.Rectangle;
import net.caltebex.rndr.draw.TessellationRenderer;
import net.caltebex.rndr.font.FontMap;
import net.caltebex.rndr.font.FontMapRenderer;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;

public class FontVectorMapRenderer implements FontMapRenderer {

    public Color fill = Color.WHITE;
    public Color stroke = null;
    private Rectangle clipRectangle = null;
    /**
     * Static, so it is compiled once, on the first render call, with whatever GL context is
     * current then.
     */
    private static Shader shader;

    @Override
    public double width(FontMap fontMap, String text) {
        // Sums the widths of characters that have an entry; unknown characters add 0 and tracking
        // is not counted. Example: "ab" with widths 10 and 12 gives 22.
        FontVectorMap fontVectorMap = (FontVectorMap) fontMap;
        double width = 0;
        for(char c : text.toCharArray()) {
            FontVectorMap.Entry entry = fontVectorMap.characters.get(c);
            if(entry != null) {
                width += entry.width;
            }
        }
        return width;
    }

    @Override
    public List<CharacterRectangle> render(GL gl, FontMap fontMap, String text, double x, double y) {
        return render(gl, fontMap, text, x, y, 0);
    }

    @Override
    public List<CharacterRectangle> render(GL gl, FontMap fontMap, String text, double x, double y, double tracking) {
        if(shader == null) {
            shader = Shader.createShader(gl, FragmentShader.load(gl, getClass().getResourceAsStream("/shaders/vectorfont.frag")));
        }

        if (clipRectangle != null) {
            shader.begin();
            // Passes the clip as left, right, top and bottom edges. Example: a clip at (10, 20)
            // sized 100 by 50 gives (10, 110, 20, 70).
            shader.setUniform4f("clipArea", (float)clipRectangle.x, (float)(clipRectangle.x + clipRectangle.width), (float)clipRectangle.y, (float)(clipRectangle.y + clipRectangle.height));
            int[] viewport = new int[4];
            gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
            // Index 3 of the viewport array is the viewport height in pixels.
            shader.setUniform1f("viewHeight", viewport[3]);
        }

        GL2 gl2 = gl.getGL2();
        List<CharacterRectangle> result = new ArrayList<CharacterRectangle>();
        double cursorX = x;
        FontVectorMap map= (FontVectorMap) fontMap;
        for(char c : text.toCharArray()) {
            // A no-break space is drawn with the regular space glyph.
            if(c == '\u00A0') {
                c = ' ';
            }
            FontVectorMap.Entry entry = map.characters.get(c);
            // A character with no entry is skipped entirely: nothing is drawn, no rectangle is
            // added and the cursor does not move.
            if(entry == null)
                continue;
            // Pushing and popping around the translate keeps each glyph's offset from adding to
            // the previous one, so cursorX stays an absolute position.
            gl2.glPushMatrix();
            gl2.glTranslated(cursorX,y,0);
            TessellationRenderer.drawTessellationSmooth(gl2, entry.tessellation, fill, stroke);
            CharacterRectangle characterRectangle = new CharacterRectangle(c, cursorX, y, entry.width, map.fontHeight());
            result.add(characterRectangle);
            gl2.glPopMatrix();
            // Example: x = 5, widths 10 and 12, tracking 2. The second glyph is drawn at 17, and
            // the cursor ends at 31.
            cursorX+= entry.width + tracking;
        }

        // The shader is ended only when it was begun above, which happens when a clip rectangle is
        // set.
        if (clipRectangle != null) {
            shader.end();
        }
        return result;
    }

    @Override
    public List<CharacterRectangle> render(GL3 gl, Matrix44 projection, Matrix44 modelView, FontMap fontMap, String text, double x, double y) {
        // The GL3 overloads draw nothing and return null instead of a list.
        return null;
    }

    @Override
    public List<CharacterRectangle> render(GL3 gl, Matrix44 projection, Matrix44 modelView, FontMap fontMap, String text, double x, double y, double tracking) {
        return null;
    }

    @Override
    public void clip(double left, double top, double width, double height) {
        // The sizes are compared after a cast to float, so any double above the float range also
        // counts as infinite. clip(0, 0, inf, inf) therefore works like noClip.
        if(left == 0 && top == 0 && (float) width == Float.POSITIVE_INFINITY && (float) height == Float.POSITIVE_INFINITY) {
            clipRectangle = null;
        } else {
            clipRectangle = new Rectangle(left, top, width, height);
        }
    }

    @Override
    public void noClip() {
        clipRectangle = null;
    }

    @Override
    public void fill(Color color) {
        fill = new Color(color);
    }

    @Override
    public void noFill() {
        // A null fill is passed on as-is to TessellationRenderer on later renders.
        fill = null;
    }

    @Override
    public void stroke(Color color) {
        if(color != null) {
            stroke = new Color(color);
        } else {
            stroke = null;
        }
    }

    @Override
    public void noStroke() {
        stroke = null;
    }
}
