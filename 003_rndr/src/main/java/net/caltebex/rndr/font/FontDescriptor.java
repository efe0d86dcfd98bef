package net.caltebex.rndr.font;

/**
 * A font name (file path or system font name) and point size; used as a cache key.
 */
public class FontDescriptor {
    public final String name;
    public final int size;

    public FontDescriptor(String name, int size) {
        this.name = name;
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FontDescriptor)) {
            return false;
        }
        FontDescriptor other = (FontDescriptor) o;
        return size == other.size && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + size;
    }
}
