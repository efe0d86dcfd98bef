package net.caltebex.rndr.font.image;

import com.jogamp.opengl.util.texture.Texture;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.caltebex.packer.PackNode;
import net.caltebex.rndr.font.FontMap;

/**
 * Glyph atlas of one font at one size: a packed cell per character, pixel metrics and the atlas
 * texture. Everything but the texture is serialized to the .ifm cache file.
 */
public class FontImageMap implements FontMap, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Atlas cell per character; the cell's data is a FontImageMapBuilder.Entry.
     */
    Map<Character, PackNode> map = new HashMap<>();
    Map<Character, Float> advances = new HashMap<>();
    /**
     * Pair adjustments keyed by (left << 16 | right); absent pairs are 0.
     */
    Map<Integer, Float> kernings = new HashMap<>();
    float sanding;

    /**
     * Ascent: distance from the top of the line to the baseline.
     */
    double fontHeight;
    /**
     * Descent plus line gap, so a line advances by fontHeight + leading.
     */
    double leading;

    transient Texture texture;

    FontImageMap() {
    }

    /**
     * Shares the metrics of the given map and uses the given texture as the atlas.
     */
    public FontImageMap(FontImageMap metrics, Texture texture) {
        this.map = metrics.map;
        this.advances = metrics.advances;
        this.kernings = metrics.kernings;
        this.sanding = metrics.sanding;
        this.fontHeight = metrics.fontHeight;
        this.leading = metrics.leading;
        this.texture = texture;
    }

    public Map<Character, PackNode> getMap() {
        return map;
    }

    public Texture getTexture() {
        return texture;
    }

    public float getSanding() {
        return sanding;
    }

    /**
     * The advance of the character; 0 for characters not in the atlas.
     */
    public float characterWidth(char c) {
        Float advance = advances.get(c);
        return advance == null ? 0 : advance;
    }

    public float kerning(char left, char right) {
        Float k = kernings.get(left << 16 | right);
        return k == null ? 0 : k;
    }

    @Override
    public double fontHeight() {
        return fontHeight;
    }

    @Override
    public double leading() {
        return leading;
    }
}
