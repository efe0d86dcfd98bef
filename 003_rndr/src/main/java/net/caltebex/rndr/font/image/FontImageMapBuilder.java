package net.caltebex.rndr.font.image;

import com.jogamp.opengl.util.texture.TextureIO;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.caltebex.packer.Orderer;
import net.caltebex.packer.PackNode;
import net.caltebex.packer.Packer;
import net.caltebex.packer.Rectangle;
import net.caltebex.packer.Splitter;
import net.caltebex.rndr.RNDRException;
import net.caltebex.rndr.font.FontResolver;

/**
 * Renders the printable Latin-1 glyphs of a font into a square atlas, creates its texture and
 * writes the atlas and metrics to font-cache/, where FontImageMapManager finds them. A GL context
 * must be current.
 */
public class FontImageMapBuilder {

    /**
     * Empty pixels kept around every glyph cell, per side.
     */
    static final float SANDING = 2;

    /**
     * Data of an atlas cell: the glyph's pixel bounds relative to its pen position, y down.
     */
    public static class Entry implements Serializable {
        private static final long serialVersionUID = 1L;

        public java.awt.Rectangle pixelBounds;

        public Entry(java.awt.Rectangle pixelBounds) {
            this.pixelBounds = pixelBounds;
        }
    }

    /**
     * Cuts a leaf so that child 0 holds the item: first a row of the item's height off the top,
     * then, in a row of that height, the item's width off the left.
     */
    static class GuillotineSplitter implements Splitter {
        @Override
        public PackNode[] split(PackNode node, Rectangle rect) {
            Rectangle area = node.getArea();
            double x = area.topLeft.x;
            double y = area.topLeft.y;
            if (rect.height < area.height) {
                return new PackNode[] {
                        new PackNode(new Rectangle(x, y, area.width, rect.height)),
                        new PackNode(new Rectangle(x, y + rect.height, area.width, area.height - rect.height))
                };
            } else {
                return new PackNode[] {
                        new PackNode(new Rectangle(x, y, rect.width, area.height)),
                        new PackNode(new Rectangle(x + rect.width, y, area.width - rect.width, area.height))
                };
            }
        }
    }

    /**
     * Tries the children in the order the splitter made them.
     */
    static class InOrder implements Orderer {
        @Override
        public int[] order(PackNode node, Rectangle rectangle) {
            int[] order = new int[node.children.length];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
            return order;
        }
    }

    public static FontImageMap buildFontMap(String systemFontName, int size) {
        return build(FontResolver.resolveSystemFont(systemFontName, size), systemFontName, size);
    }

    public static FontImageMap buildFontMapFromFile(String path, int size) {
        Font font = FontResolver.resolveFileFont(path, size);
        if (font == null) {
            throw new RNDRException("font file not found: " + path);
        }
        return build(font, path, size);
    }

    static FontImageMap build(Font font, String name, int size) {
        Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);
        font = font.deriveFont(attributes);
        FontRenderContext frc = new FontRenderContext(null, true, true);

        FontImageMap fontImageMap = new FontImageMap();
        fontImageMap.sanding = SANDING;
        LineMetrics lineMetrics = font.getLineMetrics("Hg", frc);
        fontImageMap.fontHeight = lineMetrics.getAscent();
        fontImageMap.leading = lineMetrics.getDescent() + lineMetrics.getLeading();

        List<Character> characters = new ArrayList<>();
        Map<Character, GlyphVector> glyphs = new HashMap<>();
        Map<Character, java.awt.Rectangle> bounds = new HashMap<>();
        for (char c = ' '; c < 256; c++) {
            // Control and format characters (e.g. the soft hyphen) have no glyph to show.
            if (Character.isISOControl(c) || Character.getType(c) == Character.FORMAT || !font.canDisplay(c)) {
                continue;
            }
            GlyphVector glyph = font.createGlyphVector(frc, new char[] { c });
            characters.add(c);
            glyphs.put(c, glyph);
            bounds.put(c, glyph.getGlyphPixelBounds(0, frc, 0, 0));
            fontImageMap.advances.put(c, glyph.getGlyphMetrics(0).getAdvanceX());
        }

        for (char left : characters) {
            for (char right : characters) {
                GlyphVector pair = font.layoutGlyphVector(frc, new char[] { left, right }, 0, 2, Font.LAYOUT_LEFT_TO_RIGHT);
                float kerning = (float) pair.getGlyphPosition(1).getX() - fontImageMap.advances.get(left);
                if (pair.getNumGlyphs() == 2 && Math.abs(kerning) > 0.01f) {
                    fontImageMap.kernings.put(left << 16 | right, kerning);
                }
            }
        }

        // Tallest cells first, so rows of similar height fill up.
        List<Character> byHeight = new ArrayList<>(characters);
        byHeight.sort((a, b) -> bounds.get(b).height - bounds.get(a).height);

        Packer packer = new Packer(new InOrder(), new GuillotineSplitter(), null);
        int atlasSize = 64;
        while (!pack(packer, fontImageMap, byHeight, bounds, atlasSize)) {
            atlasSize *= 2;
        }

        BufferedImage atlas = new BufferedImage(atlasSize, atlasSize, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setColor(java.awt.Color.WHITE);
        for (char c : characters) {
            PackNode cell = fontImageMap.map.get(c);
            float penX = (float) (cell.getArea().topLeft.x + SANDING - bounds.get(c).x);
            float penY = (float) (cell.getArea().topLeft.y + SANDING - bounds.get(c).y);
            g.drawGlyphVector(glyphs.get(c), penX, penY);
        }
        g.dispose();

        // TextureIO uploads the bottom image row first, while the renderers take v = 0 as the top
        // of the cells, so the atlas is stored upside down.
        BufferedImage stored = new BufferedImage(atlasSize, atlasSize, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < atlasSize; y++) {
            stored.setRGB(0, atlasSize - 1 - y, atlasSize, 1, atlas.getRGB(0, y, atlasSize, 1, null, 0, atlasSize), 0, atlasSize);
        }

        new File("font-cache").mkdirs();
        String basename = "font-cache/" + name.replace("/", "_") + "@" + size;
        File atlasFile = new File(basename + ".png");
        try {
            ImageIO.write(stored, "png", atlasFile);
            FontImageMapIO.save(fontImageMap, basename + ".ifm");
            // Loaded the same way as the cached atlas, so both paths give the same texture.
            return new FontImageMap(fontImageMap, TextureIO.newTexture(atlasFile, false));
        } catch (IOException e) {
            throw new RNDRException(e);
        }
    }

    /**
     * Packs one cell per character, the glyph's pixel bounds plus the sanding on each side, into
     * a square of the given size. Returns false when they do not all fit.
     */
    static boolean pack(Packer packer, FontImageMap fontImageMap, List<Character> characters, Map<Character, java.awt.Rectangle> bounds, int atlasSize) {
        PackNode root = new PackNode(new Rectangle(0, 0, atlasSize, atlasSize));
        fontImageMap.map.clear();
        for (char c : characters) {
            java.awt.Rectangle pixelBounds = bounds.get(c);
            Rectangle cell = new Rectangle(0, 0, pixelBounds.width + 2 * SANDING, pixelBounds.height + 2 * SANDING);
            PackNode node = packer.insert(root, cell, new Entry(pixelBounds));
            if (node == null) {
                return false;
            }
            fontImageMap.map.put(c, node);
        }
        return true;
    }
}
