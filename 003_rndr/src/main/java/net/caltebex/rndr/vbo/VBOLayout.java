/*
 * Describes an interleaved vertex format as an ordered list of items, each with a name, component
 * count, element type, byte size and byte offset, plus the total bytes per vertex. Items are
 * appended through attribute(). The position, normal, color and texture-coordinate helpers call it
 * with GL_FLOAT, and createForClass builds the same list from the annotated fields of a class.
 * VBODrawer passes the resulting offsets as pointer offsets and vertexSize as the stride.
 */
package net.caltebex.rndr.vbo;

import com.jogamp.common.nio.Buffers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.math.Vector4;

public class VBOLayout {

    public VBOLayout() {

    }

    /**
     * Checks each declared field for a Position, Normal, Color or TextureCoord annotation, in that
     * priority, so a field with several of them uses only the first. Fields with none add nothing.
     * Items follow the order that getDeclaredFields returns, which the Java platform does not
     * specify.
     */
    public static VBOLayout createForClass(Class type) {
        VBOLayout layout = new VBOLayout();

        for(Field field : type.getDeclaredFields()) {

            int dimensions;

            Attribute attribute = field.getAnnotation(Attribute.class);
            Attribute.Color color = field.getAnnotation(Attribute.Color.class);
            Attribute.Normal normal = field.getAnnotation(Attribute.Normal.class);
            Attribute.Position position = field.getAnnotation(Attribute.Position.class);
            Attribute.TextureCoord textureCoord = field.getAnnotation(Attribute.TextureCoord.class);

            if(position != null) {
                dimensions = getDimensions(field, position.dimensions());
                layout.position(dimensions);
            } else if(normal != null) {
                // Normals default to 3 components unless the field type gives another count.
                dimensions = getDimensions(field, 3);
                layout.normal(dimensions);
            } else if(color != null) {
                dimensions = getDimensions(field, color.dimensions());
                layout.color(dimensions);
            } else if(textureCoord != null) {
                dimensions = getDimensions(field, textureCoord.dimensions());
                layout.textureCoordinate(textureCoord.index(), dimensions);
            }
        }
        return layout;

    }

    /**
     * A recognised field type overrides the annotated count, while any other type keeps the passed
     * value. For example, a Vector2 field annotated with 4 position dimensions yields 2, and a
     * Color field yields 4.
     */
    public static int getDimensions(Field field, int dimensions) {
        if(field.getType().equals(Vector3.class)) {
            dimensions = 3;
        } else if(field.getType().equals(Vector2.class)) {
            dimensions = 2;
        } else if(field.getType().equals(Vector4.class)) {
            dimensions = 4;
        } else if(field.getType().equals(Color.class)) {
            dimensions = 4;
        } else if(field.getType().equals(Double.class)) {
            dimensions = 1;
        } else if(field.getType().equals(Float.class)) {
            dimensions = 1;
        } else if(field.getType().equals(double.class)) {
            dimensions = 1;
        } else if(field.getType().equals(float.class)) {
            dimensions = 1;
        }
        return dimensions;
    }

    /**
     * Layout components
     */
    List<VBOItem> items = new ArrayList<>();

    /**
     * size of the entire vertex
     */
    int vertexSize = 0;

    /**
     * Bytes per vertex, which is the stride VBODrawer gives every pointer call.
     */
    public int size() {
        return vertexSize;
    }

    /**
     * Add a position vertex attribute
     */
    public VBOLayout position(int dimensions) {
        return attribute("gl_Vertex", dimensions, GL.GL_FLOAT);
    }

    /**
     * Add a normal vertex attribute
     */
    public VBOLayout normal(int dimensions) {
        return attribute("gl_Normal", dimensions, GL.GL_FLOAT);
    }

    /**
     * Add a color vertex attribute
     */
    public VBOLayout color(int dimensions) {
        return attribute("gl_Color", dimensions, GL.GL_FLOAT);
    }

    /**
     * Add a texture coordinate vertex attribute
     */
    public VBOLayout textureCoordinate(int index, int dimensions) {
        // The name ends in the index, so index 1 gives gl_MultiTexCoord1. VBODrawer reads only the
        // last character and treats 0 to 7 as texture units.
        return attribute("gl_MultiTexCoord" + index, dimensions, GL.GL_FLOAT);
    }

    /**
     * Add a texture coordinate vertex attribute for texture unit 0
     */
    public VBOLayout textureCoordinate(int dimensions) {
        return textureCoordinate(0, dimensions);
    }

    /**
     * Only GL_FLOAT is sized (Buffers.SIZEOF_FLOAT, 4 bytes), and any other type throws. Since
     * attribute() calls this before adding anything, a rejected type leaves the layout unchanged.
     */
    static int bytesPerElement(int type) {
        switch (type) {
            case GL.GL_FLOAT:
                return Buffers.SIZEOF_FLOAT;
        }
        throw new RuntimeException("unsupported element type: " + type);
    }

    /**
     * Adds a custom vertex attribute.
     * @param name name of the attribute; 'gl_Vertex', 'gl_Color', 'gl_Normal' and 'gl_MultiTexCoord' + index use the fixed-function arrays under OpenGL 2 and are mapped to named shader attributes under OpenGL 3
     * @param dimensions number of elements for attribute (2, 3 or 4)
     * @param type type of attribute (currently only supporting floats)
     * @return VBOLayout
     */
    public VBOLayout attribute(String name, int dimensions, int type) {
        VBOItem item = new VBOItem();
        item.attribute = name;
        item.size = dimensions * bytesPerElement(type);

        // The new item starts where the earlier items end, at the sum of their sizes. For example,
        // position(3), normal(3) and textureCoordinate(2) give sizes 12, 12 and 8, offsets 0, 12
        // and 24, and a vertexSize of 32.
        int offset = 0;
        for(VBOItem existing : items) {
            offset += existing.size;
        }

        item.offset = offset;
        item.type = type;
        item.count = dimensions;

        items.add(item);

        // Since items are only added here, vertexSize stays equal to the sum of all item sizes.
        vertexSize += item.size;

        return this;
    }

    @Override
    public String toString() {
        // This text appears in VBODrawer's missing-attribute warning.
        return "VBOLayout{" +
                "items=" + items +
                ", vertexSize=" + vertexSize +
                '}';
    }
}
