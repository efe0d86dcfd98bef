package net.caltebex.rndr.vbo;

/**
 * One attribute of an interleaved vertex layout.
 */
public class VBOItem {
    String attribute;
    /**
     * size in bytes
     */
    int size;
    /**
     * byte offset within the vertex
     */
    int offset;
    /**
     * GL element type
     */
    int type;
    /**
     * number of components
     */
    int count;

    @Override
    public String toString() {
        return "VBOItem{" + attribute + ", size=" + size + ", offset=" + offset + ", count=" + count + "}";
    }
}
