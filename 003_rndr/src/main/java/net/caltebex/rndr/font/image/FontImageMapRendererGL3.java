/*
 * Draws text with the GL3 core pipeline by batching glyph quads into a direct byte buffer and a
 * dynamic VBO. These, like the vertex and fragment shader pair, are static and shared by every
 * instance. render uploads the matrix, fill, clip and viewport uniforms, binds the atlas on
 * texture unit 0, writes two triangles per glyph through renderCharacterQuad, and then flushes
 * them in one draw through renderCharacters. vertexCount tracks how many pending vertices the
 * buffer holds and is reset on each flush.
 */
package net.caltebex.rndr.font.image;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL3;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.draw.Rectangle;
import net.caltebex.rndr.font.FontMap;
import net.caltebex.rndr.font.FontMapRenderer;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.shaders.FragmentShader;
import net.caltebex.rndr.shaders.Shader;
import net.caltebex.rndr.shaders.VertexShader;
import net.caltebex.rndr.vbo.BufferWriter;
import net.caltebex.rndr.vbo.VBO;
import net.caltebex.rndr.vbo.VBODrawer;
import net.caltebex.rndr.vbo.VBOLayout;

public class FontImageMapRendererGL3 implements FontMapRenderer {
    static Shader shader = null;
    static VBO vbo = null;
    /**
     * Each vertex is a 2-component texture coordinate followed by a 3-component position, the
     * order in which renderCharacterQuad writes them.
     */
    static VBOLayout layout = new VBOLayout().textureCoordinate(2).position(3);
    static ByteBuffer buffer;
    /**
     * Room for 18 × 256 = 4608 vertices, which is 768 glyphs at six vertices each; render writes a
     * whole string before its single flush, so one call's glyphs must fit.
     */
    final static int bufferSize = 18 * layout.size() * 256;
    static BufferWriter bufferWriter;

    public double clipLeft = -1;
    public double clipRight = 1 << 15;
    public double clipTop = -1;
    public double clipBottom = 1 << 15;
    public Color fill = Color.WHITE;

    public enum VerticalPositioning { Baseline, Height }
    public VerticalPositioning verticalPositioning = VerticalPositioning.Baseline;

    public FontImageMapRendererGL3(GL gl) {
        if (shader == null) {
            shader = Shader.createShader(gl, VertexShader.load(gl, FontImageMapRendererGL3.class.getResourceAsStream("/shaders/gl3/font.vert")), FragmentShader.load(gl, FontImageMapRendererGL3.class.getResourceAsStream("/shaders/gl3/font.frag")));
        }

        // The buffer, its writer and the VBO are made together on first construction, so later
        // instances write into the same memory.
        if (vbo == null) {
            buffer = ByteBuffer.allocateDirect(bufferSize);
            bufferWriter = new BufferWriter(buffer);
            vbo = VBO.createDynamicVBO(gl, buffer, bufferSize);
        }
    }

    @Override
    public List<CharacterRectangle> render(GL gl, FontMap fontMap, String text, double x, double y) {
        return null;
    }

    @Override
    public List<CharacterRectangle> render(GL gl, FontMap fontMap, String text, double x, double y, double tracking) {
        return null;
    }

    @Override
    public List<CharacterRectangle> render(GL3 gl, Matrix44 projection, Matrix44 modelView, FontMap fontMap, String text, double x, double y) {
        return render(gl, projection, modelView, fontMap, text, x, y, 0.0);
    }

    @Override
    public List<CharacterRectangle> render(GL3 gl, Matrix44 projection, Matrix44 modelView, FontMap fontMap, String text, double x, double y, double tracking) {
        // Rewinding restarts writes at the start of the buffer; vertexCount is not reset here and
        // relies on the previous flush having set it to 0.
        buffer.rewind();

        // The shader is begun before the fill check, so a null fill or null text still begins and
        // ends it and returns an empty list.
        shader.begin();

        // The combined matrix is projection × model-view, transposed before upload.
        shader.setUniform("modelViewProjectionMatrix", projection.multiply(modelView).transpose());

        List<CharacterRectangle> result = new ArrayList<CharacterRectangle>();

        FontImageMap fontImageMap = (FontImageMap) fontMap;
        if (text != null && fill != null) {
            shader.setUniform("fill", fill);

            double clipLeft = -1;
            double clipRight = 1 << 15;
            double clipTop = -1;
            double clipBottom = 1 << 15;

            // Same clip rule as the GL2 renderer: without a rectangle the box spans -1 to 32768,
            // and the uniform takes left, right, top, bottom.
            if (clipRectangle != null) {
                clipLeft = clipRectangle.x;
                clipTop = clipRectangle.y;
                clipRight = clipLeft + clipRectangle.width;
                clipBottom = clipTop + clipRectangle.height;
            }

            shader.setUniform4f("clipArea", (float)clipLeft, (float)clipRight, (float)clipTop, (float)clipBottom);

            int [] viewport = new int[4];
            gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
            // The top of the viewport, so the clip area counts from there also when the viewport
            // is letterboxed.
            shader.setUniform1f("viewHeight", viewport[1] + viewport[3]);

            // The sampler reads unit 0, so the atlas is bound after GL_TEXTURE0 is made active.
            shader.setUniform1i("image", 0);
            gl.glActiveTexture(GL.GL_TEXTURE0);
            fontImageMap.getTexture().bind(gl);

            // Mipmaps are regenerated for the bound atlas on every call, and then both filters are
            // set to linear.
            gl.glGenerateMipmap(GL.GL_TEXTURE_2D);
            gl.glTexParameteri(GL.GL_TEXTURE_2D,  GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
            gl.glTexParameteri(GL.GL_TEXTURE_2D,  GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);

            gl.glEnable(GL.GL_BLEND);
            gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);

            float xoff = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\u00A0') {
                    c = ' ';
                }

                if (i != 0) {
                    char left = text.charAt(i - 1);
                    float kerning = fontImageMap.kerning(left, c);
                    xoff += kerning;
                }

                if (i != 0) {
                    xoff += tracking;
                }

                // Unlike in the GL2 renderer, the advance is added only for glyphs present in the
                // atlas, so an unknown character moves the pen by kerning and tracking alone;
                // positions still truncate xoff, so 10.7 gives x + 10.
                if (fontImageMap.getMap().get(c) != null) {
                    result.add(new CharacterRectangle(c, x + (int) xoff, y, fontImageMap.getMap().get(c).getArea().width, fontMap.fontHeight()));
                    this.renderCharacterQuad(fontImageMap, c, x + (int) xoff, y);
                    xoff += fontImageMap.characterWidth(c);
                }
            }

            // All quads of the string are drawn here in one call after the loop.
            renderCharacters(gl);

            gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);
            gl.glDisable(GL.GL_BLEND);
        }
        shader.end();
        return result;
    }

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
     * Draws one glyph as its own batch: it discards any pending vertices, writes one quad and
     * flushes it at once.
     */
    public void render(GL3 gl, FontImageMap fontImageMap, char character, int x, int y) {
        fontImageMap.getTexture().enable(gl);
        fontImageMap.getTexture().bind(gl);

        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_ONE, GL.GL_ONE_MINUS_SRC_ALPHA);

        buffer.rewind();
        vertexCount = 0;

        this.renderCharacterQuad(fontImageMap, character, x, y);
        renderCharacters(gl);

        gl.glDisable(GL.GL_BLEND);
        fontImageMap.getTexture().disable(gl);
    }

    /**
     * Uploads vertexCount × layout.size() from the start of the buffer and draws them as
     * triangles, then zeroes the count and rewinds so the next batch starts empty; three glyphs
     * give 18 vertices.
     */
    void renderCharacters(GL3 gl3) {
        buffer.rewind();
        vbo.write(buffer, 0, vertexCount * layout.size());
        vbo.bind();
        VBODrawer.draw(gl3, shader, vbo, layout, GL.GL_TRIANGLES, vertexCount);
        vbo.unbind();

        vertexCount = 0;
        buffer.rewind();
    }

    public int vertexCount = 0;
    private Rectangle clipRectangle;

    /**
     * Writes one glyph as two triangles, top-left, top-right, bottom-right and then top-left,
     * bottom-left, bottom-right, with z = 0. Cell size, sanding and texture coordinates follow the
     * same rules as the GL2 quad, with u and v both divided by the texture height. A glyph missing
     * from the atlas writes nothing and leaves vertexCount unchanged.
     */
    private void renderCharacterQuad(FontImageMap fontImageMap, char character, double x, double y) {
        BufferWriter bw = bufferWriter;

        float s = fontImageMap.getSanding();
        float packSize = fontImageMap.getTexture().getHeight();

        if(fontImageMap.getMap().get(character) != null) {
            double characterWidth = fontImageMap.getMap().get(character).getArea().width - 2.0f * s;
            double characterHeight = fontImageMap.getMap().get(character).getArea().height - 2.0f * s;

            double u0 = (fontImageMap.getMap().get(character).getArea().topLeft.x + s) / packSize;
            double v0 = (fontImageMap.getMap().get(character).getArea().topLeft.y + s) / packSize;
            double u1 = u0 + characterWidth / packSize;
            double v1 = v0 + characterHeight / packSize;

            FontImageMapBuilder.Entry e = (FontImageMapBuilder.Entry) fontImageMap.getMap().get(character).getData();
            float xo = (float) e.pixelBounds.getMinX();
            float yo = (float) e.pixelBounds.getMinY();

            // Height mode shifts every vertex by the font height along y.
            if (verticalPositioning == VerticalPositioning.Height) {
                yo += fontImageMap.fontHeight;
            }

            bw.write(new Vector2(u0, v0));
            bw.write(new Vector3(x + xo, y + yo, 0));
            bw.write(new Vector2(u1, v0));
            bw.write(new Vector3(x + characterWidth + xo, y + yo, 0));
            bw.write(new Vector2(u1, v1));
            bw.write(new Vector3(x + characterWidth + xo, y + characterHeight + yo, 0));

            bw.write(new Vector2(u0, v0));
            bw.write(new Vector3(x + xo, y + yo, 0));
            bw.write(new Vector2(u0, v1));
            bw.write(new Vector3(x + xo, y + characterHeight + yo, 0));
            bw.write(new Vector2(u1, v1));
            bw.write(new Vector3(x + characterWidth + xo, y + characterHeight + yo, 0));

            vertexCount += 6;
        }
    }
}
