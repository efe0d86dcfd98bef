/*
 * Hands out one FontImageMap per FontDescriptor, kept in a static map for the life of the process.
 * On a miss it first tries a disk cache under font-cache/, loading the metrics file and the atlas
 * image as a texture. Otherwise it builds the map with FontImageMapBuilder. Loading creates a GL
 * texture, so a GL context must be current when a new descriptor is requested.
 */
package net.caltebex.rndr.font.image;

import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.caltebex.rndr.RNDRException;
import net.caltebex.rndr.font.FontDescriptor;

public class FontImageMapManager {

    static Logger logger = Logger.getLogger(FontImageMapManager.class.getName());

    private static Map<FontDescriptor, FontImageMap> fontMaps = new HashMap<FontDescriptor, FontImageMap>();

    public static FontImageMap fontMap(String font, int size) {
        return fontMap(new FontDescriptor(font, size));
    }

    public static FontImageMap fontMap(FontDescriptor descriptor) {
        FontImageMap fontImageMap = fontMaps.get(descriptor);
        if(fontImageMap == null) {
            File file = new File("font-cache/");
            if(!file.exists()) {
                file.mkdir();
            }

            // Slashes are replaced so that a path becomes one file name: "fonts/a.ttf" at size 12
            // gives font-cache/fonts_a.ttf@12 plus .ifm and .png.
            String basename = "font-cache/" + descriptor.name.replace("/", "_") + "@" +descriptor.size;

            File cachedFile = new File(basename + ".ifm");
            File cachedImageFile = new File(basename + ".png");
            // Both files must exist; if only one does, the font is rebuilt.
            if(cachedFile.exists() && cachedImageFile.exists()) {
                logger.info("loading font from cache");
                FontImageMap metrics = FontImageMapIO.load(basename + ".ifm");
                Texture texture = null;
                try {
                    texture = TextureIO.newTexture(new File(basename + ".png"), false);
                    fontImageMap = new FontImageMap(metrics, texture);
                } catch (IOException e) {
                    throw new RNDRException(e);
                }
            } else {
                // Names ending in .ttf are treated as file paths, and anything else as an
                // installed font name.
                if(!descriptor.name.endsWith(".ttf")) {
                    fontImageMap = FontImageMapBuilder.buildFontMap(descriptor.name, descriptor.size);
                } else {
                    fontImageMap = FontImageMapBuilder.buildFontMapFromFile(descriptor.name, descriptor.size);
                }

                logger.info("done caching font");
            }

            fontMaps.put(descriptor, fontImageMap);
        }
        return fontImageMap;
    }
}
