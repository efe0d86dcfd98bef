/*
 * Turns a font, resolved by system name or from a file, into a FontVectorMap. Line metrics are
 * read from the text "Hg". Then each printable Latin-1 character gets its advance, its outline
 * composition and a tessellation of that outline. Characters the font cannot display are left out
 * of the map, so lookups for them find nothing.
 */
package net.caltebex.rndr.font.vector;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

import net.caltebex.rndr.RNDRException;
import net.caltebex.rndr.draw.Tessellation;
import net.caltebex.rndr.font.FontResolver;

/**
 * Extracts and tessellates the outlines of the printable Latin-1 characters of a font.
 */
public class FontVectorMapBuilder {

    public static FontVectorMap buildFontMap(String systemFontName, int size) {
        return build(FontResolver.resolveSystemFont(systemFontName, size), size);
    }

    public static FontVectorMap buildFontMapFromFile(String path, int size) {
        // FontResolver derives the requested size.
        Font font = FontResolver.resolveFileFont(path, size);
        if (font == null) {
            throw new RNDRException("font file not found: " + path);
        }
        return build(font, size);
    }

    static FontVectorMap build(Font font, int size) {
        // Antialiasing is off and fractional metrics are on, so advances keep their fractional
        // part instead of being rounded to whole pixels.
        FontRenderContext frc = new FontRenderContext(null, false, true);
        FontVectorMap fontVectorMap = new FontVectorMap();
        LineMetrics lineMetrics = font.getLineMetrics("Hg", frc);
        fontVectorMap.fontHeight = lineMetrics.getAscent();
        fontVectorMap.leading = lineMetrics.getDescent() + lineMetrics.getLeading();

        GlyphExtractor extractor = new GlyphExtractor();
        // Runs from the space (32) to 255, skipping the control range 127 to 159 and the soft
        // hyphen, which is a format character.
        for (char c = ' '; c < 256; c++) {
            if (Character.isISOControl(c) || Character.getType(c) == Character.FORMAT || !font.canDisplay(c)) {
                continue;
            }
            FontVectorMap.Entry entry = new FontVectorMap.Entry();
            entry.width = font.createGlyphVector(frc, new char[] { c }).getGlyphMetrics(0).getAdvanceX();
            entry.composition = extractor.extractGlyph(font, size, String.valueOf(c));
            // Tessellates the figure of the composition just extracted, so each entry's
            // tessellation matches its composition.
            entry.tessellation = Tessellation.tessellate(entry.composition.figure());
            fontVectorMap.characters.put(c, entry);
        }
        return fontVectorMap;
    }
}
