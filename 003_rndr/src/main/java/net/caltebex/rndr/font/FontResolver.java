/*
 * Turns a font file path or an installed font name into a java.awt.Font at a given point size.
 * File fonts are read by AWT, and system fonts are looked up through iText's FontFactory and
 * converted back to AWT.
 */
package net.caltebex.rndr.font;

import com.itextpdf.awt.DefaultFontMapper;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.pdf.BaseFont;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.File;
import java.io.IOException;

import net.caltebex.rndr.RNDRException;

public class FontResolver {
    public static Font resolveFileFont(String filename, int size) {
        // Extensions outside .ttf and the Type 1 list also fall back to TrueType, so "a.otf" is
        // read as TRUETYPE_FONT while "a.pfb" becomes TYPE1_FONT.
        int format = Font.TRUETYPE_FONT;
        String[] type1Extensions = {
                ".pfb",
                ".pfm",
                ".afm",
                ".ofm",
                ".pfa"
        };

        if(filename.endsWith(".ttf")) {
            format = Font.TRUETYPE_FONT;
        } else {
            for(String e : type1Extensions) {
                if(filename.endsWith(e)) {
                    format = Font.TYPE1_FONT;
                }
            }
        }
        File fontFile = new File(filename);
        if(fontFile.exists()) {
            Font font;

            try {
                font = java.awt.Font.createFont(format, fontFile);
                return font.deriveFont((float)size);
            } catch (FontFormatException | IOException e) {
                throw new RNDRException(e);
            }
        } else {
            // A missing file yields null, while an unreadable or malformed file throws
            // RNDRException.
            return null;
        }

    }

    public static Font resolveSystemFont(String fontName, int size) {
        // Font directories are registered on every call so installed fonts can be named, and both
        // a null font and one without a BaseFont count as not found.
        FontFactory.registerDirectories();
        com.itextpdf.text.Font itextFont = FontFactory.getFont(fontName);
        if (itextFont == null)
            throw new RNDRException("font not found: " + fontName);
        BaseFont bf = itextFont.getBaseFont();
        if (bf == null) {
            throw new RNDRException("font not found: " + fontName);
        }
        DefaultFontMapper dfm = new DefaultFontMapper();
        return dfm.pdfToAwt(bf, size);
    }
}
