/*
 * Annotations for tagging vertex attributes with a name and a dimension count, which defaults to
 * -1; only TextureCoord requires its dimensions.
 */
package net.caltebex.rndr.vbo;

public @interface Attribute {
    public @interface Color {
        int dimensions() default -1;
    }

    public @interface Position {
        int dimensions() default -1;
    }

    public @interface TextureCoord {
        int index() default 0;
        int dimensions();
    }

    public @interface Normal {

    }

    String name();
    int dimensions() default -1;
}
