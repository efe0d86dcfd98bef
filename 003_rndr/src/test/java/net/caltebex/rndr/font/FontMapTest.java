/*
 * Checks font maps built from a TrueType file. The first test builds an image map at 17 pt, which
 * writes a texture and a metrics file into a font-cache directory. A second request through
 * FontImageMapManager must then return a new object with equal contents, and the metrics file must
 * not be rewritten. The other two tests check that glyph outlines and vector-map entries come out
 * at the requested point size. Only the image test opens a GL3 context through GLTest, and it
 * deletes the cache files it makes.
 */
package net.caltebex.rndr.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import net.caltebex.rndr.GLTest;
import net.caltebex.rndr.draw.Composition;
import net.caltebex.rndr.draw.Contour;
import net.caltebex.rndr.draw.Segment;
import net.caltebex.rndr.draw.Shape;
import net.caltebex.rndr.font.image.FontImageMap;
import net.caltebex.rndr.font.image.FontImageMapBuilder;
import net.caltebex.rndr.font.image.FontImageMapManager;
import net.caltebex.rndr.font.vector.FontVectorMap;
import net.caltebex.rndr.font.vector.FontVectorMapBuilder;
import net.caltebex.rndr.font.vector.GlyphExtractor;

import org.junit.Test;

public class FontMapTest {
    /**
     * The font is given as an absolute system path, so every test here needs that file installed
     * at that location.
     */
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf";

    @Test
    public void secondImageMapComesFromTheCache() {
        GLTest.gl3(16, 16);
        // Every slash in the font path becomes an underscore, and "@17" adds the size. The ".png"
        // file holds the texture and the ".ifm" file holds the metrics.
        String base = "font-cache/" + FONT.replace("/", "_") + "@17";
        File metrics = new File(base + ".ifm");
        try {
            FontImageMap built = FontImageMapBuilder.buildFontMapFromFile(FONT, 17);
            assertTrue(new File(base + ".png").exists());
            // The timestamp is kept so the test can show the manager read the cache without
            // writing it again.
            long written = metrics.lastModified();

            FontImageMap cached = FontImageMapManager.fontMap(FONT, 17);
            // The second map is a different instance, yet its keys, glyph area, pixel bounds,
            // width, height, leading and texture height all match, so it was rebuilt from the
            // cached files.
            assertNotSame(built, cached);
            assertEquals(written, metrics.lastModified());
            assertEquals(built.getMap().keySet(), cached.getMap().keySet());
            assertEquals(built.getMap().get('g').getArea().topLeft, cached.getMap().get('g').getArea().topLeft);
            assertEquals(((FontImageMapBuilder.Entry) built.getMap().get('g').getData()).pixelBounds,
                    ((FontImageMapBuilder.Entry) cached.getMap().get('g').getData()).pixelBounds);
            assertEquals(built.characterWidth('g'), cached.characterWidth('g'), 0);
            assertEquals(built.fontHeight(), cached.fontHeight(), 0);
            assertEquals(built.leading(), cached.leading(), 0);
            assertEquals(built.getTexture().getHeight(), cached.getTexture().getHeight());
        } finally {
            // Cleanup runs even when an assertion fails, so the next run starts without a cache.
            // The directory delete only succeeds once both files are gone.
            metrics.delete();
            new File(base + ".png").delete();
            new File("font-cache").delete();
        }
    }

    @Test
    public void glyphsExtractedFromAFileHaveTheRequestedSize() {
        Composition composition = new GlyphExtractor().extractGlyphFromFile(FONT, 40, "H");
        // Both bounds start at zero, so the measured range always includes the origin. Only
        // segment start points are sampled.
        double top = 0, bottom = 0;
        for (Shape shape : composition.shapes(".*")) {
            for (Contour contour : shape) {
                for (Segment segment : contour) {
                    top = Math.min(top, segment.start.y);
                    bottom = Math.max(bottom, segment.start.y);
                }
            }
        }
        // a 40 pt capital stands about 29 units tall, not under one
        assertEquals(29, bottom - top, 1);
    }

    @Test
    public void vectorMapHoldsOutlinesOfTheLettersOfAWord() {
        // Each letter of "Word" needs an advance near 24, a non-empty tessellation and at least
        // one contour. The space must have an entry, and the CJK ideograph U+4E00 must have none.
        FontVectorMap map = FontVectorMapBuilder.buildFontMapFromFile(FONT, 40);
        for (char c : "Word".toCharArray()) {
            FontVectorMap.Entry entry = map.characters.get(c);
            // a 40 pt monospaced advance, not a 1 pt one
            assertEquals(24, entry.width, 1);
            assertFalse(entry.tessellation.data.isEmpty());
            int contours = 0;
            for (Shape shape : entry.composition.shapes(".*")) {
                contours += shape.contours.size();
            }
            assertTrue(contours > 0);
        }
        assertNotNull(map.characters.get(' '));
        assertNull(map.characters.get('\u4e00'));
    }
}
