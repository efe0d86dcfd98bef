/*
 * Immutable key of width, height and id, with equals and hashCode both using all three fields.
 */
package net.caltebex.rndr.fbo;

/**
 * Cache key of FBOManager with value equality over width, height and id.
 */
public class FBOIndex {
    public final int width;
    public final int height;
    public final int id;

    public FBOIndex(int width, int height, int id) {
        this.width = width;
        this.height = height;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FBOIndex)) {
            return false;
        }
        FBOIndex that = (FBOIndex) o;
        return width == that.width && height == that.height && id == that.id;
    }

    @Override
    public int hashCode() {
        // Width 640, height 480 and id 2 give (640 * 31 + 480) * 31 + 2 = 629922; int overflow on
        // large values only wraps.
        return (width * 31 + height) * 31 + id;
    }
}
