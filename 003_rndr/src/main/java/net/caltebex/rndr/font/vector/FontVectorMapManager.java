/*
 * Caches vector font maps per FontDescriptor in a static map, building each one on its first
 * request through FontVectorMapBuilder.
 */
package net.caltebex.rndr.font.vector;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.caltebex.rndr.font.FontDescriptor;

public class FontVectorMapManager {
    static Logger logger = Logger.getLogger(FontVectorMapManager.class.getName());
    private static Map<FontDescriptor, FontVectorMap> fontMaps = new HashMap<FontDescriptor, FontVectorMap>();

    public static FontVectorMap fontMap(String font, int size) {
        return fontMap(new FontDescriptor(font, size));
    }

    public static FontVectorMap fontMap(FontDescriptor descriptor) {
        FontVectorMap fontVectorMap = fontMaps.get(descriptor);
        if(fontVectorMap == null) {
            // A name ending in .ttf or .otf is read as a font file; any other name is looked up as
            // a font by name.
            if(descriptor.name.endsWith(".ttf") || descriptor.name.endsWith(".otf")) {
                fontVectorMap = FontVectorMapBuilder.buildFontMapFromFile(descriptor.name, descriptor.size);
            } else {
                fontVectorMap = FontVectorMapBuilder.buildFontMap(descriptor.name, descriptor.size);
            }
        }
        // The map is stored after every lookup, so later calls with an equal descriptor get the
        // same FontVectorMap instance.
        fontMaps.put(descriptor, fontVectorMap);
        return fontVectorMap;
    }
}
