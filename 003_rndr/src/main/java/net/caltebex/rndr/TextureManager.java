package net.caltebex.rndr;

import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads classpath textures once and caches them by key. Needs a current GL context.
 */
public class TextureManager {
    static final Map<String, Texture> textures = new HashMap<>();

    /**
     * The key is "fully.qualified.ClassName:resource"; the resource is looked up in the package
     * of the class name, e.g. "net.caltebex.rndr.Noise:noise.png" loads /net/caltebex/rndr/noise.png.
     * The class itself need not exist.
     */
    public static Texture getTexture(String key) {
        Texture texture = textures.get(key);
        if (texture == null) {
            int colon = key.indexOf(':');
            String className = key.substring(0, colon);
            String packagePath = className.substring(0, className.lastIndexOf('.') + 1).replace('.', '/');
            String path = "/" + packagePath + key.substring(colon + 1);
            InputStream stream = TextureManager.class.getResourceAsStream(path);
            if (stream == null) {
                throw new RNDRException("texture resource not found: " + path);
            }
            try {
                texture = TextureIO.newTexture(stream, false, null);
                stream.close();
            } catch (IOException e) {
                throw new RNDRException(e);
            }
            textures.put(key, texture);
        }
        return texture;
    }
}
