/*
 * Turns text into vector outlines. A font is obtained either by name through iText's FontFactory
 * and converted to an AWT font, or from a TrueType file. Each glyph's AWT outline is then walked
 * segment by segment into Contours of Segments. The result is one Shape per glyph with a white
 * fill, added under the Composition's root batch.
 */
package net.caltebex.rndr.font.vector;

import com.itextpdf.awt.DefaultFontMapper;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.pdf.BaseFont;

import java.awt.FontFormatException;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.caltebex.rndr.RNDRException;
import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.draw.Batch;
import net.caltebex.rndr.draw.Composition;
import net.caltebex.rndr.draw.Contour;
import net.caltebex.rndr.draw.Segment;
import net.caltebex.rndr.draw.Shape;
import net.caltebex.rndr.math.Vector2;

public class GlyphExtractor {
    public Composition extractGlyphFromFont(String fontName, int size, String text) {
        // Registers the usual system font directories on every call, before the name lookup.
        FontFactory.registerDirectories();

        Font itextFont = FontFactory.getFont(fontName);
        if (itextFont == null)
            throw new RuntimeException("font not found: " + fontName);

        BaseFont baseFont = itextFont.getBaseFont();
        if (baseFont == null) {
            throw new RuntimeException("font not found: " + fontName);
        }

        DefaultFontMapper dfm = new DefaultFontMapper();
        // The AWT font is created at the requested size. extractGlyph does not scale outlines, so
        // size takes effect only here.
        java.awt.Font font = dfm.pdfToAwt(baseFont, size);
        return extractGlyph(font, size, text);
    }

    public Composition extractGlyphFromFile(String fontfile, int size, String text) {
        java.awt.Font font = null;
        try {
            // extractGlyph does not rescale by size, so the font is derived to size here.
            font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new File(fontfile)).deriveFont((float) size);
            return extractGlyph(font, size, text);
        } catch (FontFormatException | IOException e) {
            throw new RNDRException(e);
        }
    }

    /**
     * The size parameter is not read here; outline coordinates follow the font's own size.
     */
    public Composition extractGlyph(java.awt.Font font, int size, String text) {
        Composition composition = new Composition();

        // Identity transform, antialiasing off and fractional metrics on. Each glyph outline from
        // the GlyphVector already sits at that glyph's position in the run, so glyphs do not
        // overlap.
        FontRenderContext frc = new FontRenderContext(AffineTransform.getTranslateInstance(0, 0),
                false,
                true);

        GlyphVector gv = font.createGlyphVector(frc, text);

        // A single buffer is reused for every segment: MOVETO and LINETO fill 2 entries, QUADTO 4,
        // CUBICTO 6.
        double[] coords = new double[6];

        List<Shape> shapes = new ArrayList<Shape>();
        // cursor is the current pen point, and each new segment starts there. anchor is the start
        // of the current contour, which SEG_CLOSE returns to.
        Vector2 cursor = new Vector2();
        Vector2 anchor = new Vector2(0,0);
        for(int g = 0; g < gv.getNumGlyphs(); ++g) {
            java.awt.Shape glyph = gv.getGlyphOutline(g);
            net.caltebex.rndr.draw.Shape activeShape = new net.caltebex.rndr.draw.Shape();
            Contour activeContour = null;

            PathIterator pathIterator = glyph.getPathIterator(null);
            while(!pathIterator.isDone()) {
                int type = pathIterator.currentSegment(coords);
                switch(type) {
                    case PathIterator.SEG_MOVETO:
                        // A MOVETO finishes the contour in progress and starts a new one. Segment
                        // commands rely on a MOVETO having come first, because activeContour
                        // starts out null.
                        if(activeContour != null) {
                            activeShape.contours.add(activeContour);
                        }
                        activeContour = new Contour();
                        cursor.x = coords[0];
                        cursor.y = coords[1];
                        anchor.x = coords[0];
                        anchor.y = coords[1];
                        break;

                    case PathIterator.SEG_LINETO: {
                        // cursor is copied because it is changed right after; without the copy,
                        // every segment would share one moving point.
                        activeContour.segments.add(new Segment(cursor.copy(), new Vector2(coords[0],coords[1])));
                        cursor.x = coords[0];
                        cursor.y = coords[1];
                        break;
                    }
                    case PathIterator.SEG_QUADTO: {
                        // A quadratic segment holds its start, one control point and an end point;
                        // the end becomes the new cursor.
                        activeContour.segments.add(
                                new Segment(
                                        cursor.copy(),
                                        new Vector2(coords[0],coords[1]),
                                        new Vector2(coords[2], coords[3])));

                        cursor.x = coords[2];
                        cursor.y = coords[3];
                        break;
                    }
                    case PathIterator.SEG_CUBICTO: {
                        activeContour.segments.add(
                                new Segment(
                                        cursor.copy(),
                                        new Vector2(coords[0],coords[1]),
                                        new Vector2(coords[2], coords[3]),
                                        new Vector2(coords[4], coords[5])));
                        cursor.x = coords[4];
                        cursor.y = coords[5];
                        break;
                    }
                    case PathIterator.SEG_CLOSE : {
                        // The closing line goes from the pen back to the contour's start, even
                        // when the two points are equal.
                        activeContour.segments.add(new Segment(cursor.copy(), anchor.copy()));
                        activeContour.closed = true;
                        break;
                    }
                    default:
                        throw new RuntimeException("unsupported command");
                }
                pathIterator.next();
                // The last contour is added once the path is done. An outline with no segments,
                // such as a space, never enters the loop and gives a shape with no contours.
                if(pathIterator.isDone()) {
                    activeShape.contours.add(activeContour);
                    break;
                }
            }
            activeShape.fill = Color.WHITE;
            shapes.add(activeShape);
            // Relies on the Composition root being a Batch.
            Batch batch = (Batch) composition.root;
            batch.nodes.add(activeShape);
        }
        return composition;
    }
}
