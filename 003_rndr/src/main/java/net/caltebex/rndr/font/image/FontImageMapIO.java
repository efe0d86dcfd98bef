/*
 * Moves the metrics of a FontImageMap between memory and a file using Java object streams;
 * FontImageMapBuilder saves them next to the atlas PNG. Both methods wrap I/O failures in the
 * unchecked RNDRException, and load also wraps an unknown class.
 */
package net.caltebex.rndr.font.image;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.caltebex.rndr.RNDRException;

/**
 * Reads and writes the metrics of a FontImageMap (.ifm) with Java serialization; the texture is
 * not stored.
 */
public class FontImageMapIO {

    public static FontImageMap load(String path) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
            // The cast throws ClassCastException if the file holds an object of another type.
            return (FontImageMap) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RNDRException(e);
        }
    }

    public static void save(FontImageMap fontImageMap, String path) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(fontImageMap);
        } catch (IOException e) {
            throw new RNDRException(e);
        }
    }
}
