package net.caltebex.rndr.shaders;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.math.Vector4;

/**
 * Writer that takes care of std140 packing and writes the data to the provided `ByteBuffer`.
 *
 * Because Std140 padded data has different byte layout than non-padded data, this class should be used to write all data
 * into a ByteBuffer that is about to be send to an OpenGL Uniform Buffer Object.
 *
 * This simple `Std140Writer` will only write out the data that is being provided through `.write()`. That is, the user needs to
 * make sure himself that the data types provided are interpreted correct by the shader-side as well.
 */
public class Std140Writer {
    /**
     * Offsets come from the buffer position, so writing must start where the uniform block starts.
     */
    final ByteBuffer buffer;

    public Std140Writer(ByteBuffer buffer) {
        // Native byte order matches what GL reads from client memory.
        buffer.order(ByteOrder.nativeOrder());
        this.buffer = buffer;
    }

    /**
     * Pads with zero bytes up to the next multiple of alignment. For example, position 20 with
     * alignment 16 adds 12 bytes to reach 32.
     */
    void pad(int alignment) {
        int position = buffer.position();
        int padding = position % alignment != 0 ? (alignment - (position % alignment)) : 0;
        for (int i = 0; i < padding; i++) {
            buffer.put((byte)0);
        }
    }

    /**
     * A float takes no padding; it aligns to 4, and every write here is made of 4-byte floats.
     */
    public Std140Writer write(float v) {
        buffer.putFloat(v);
        return this;
    }

    public Std140Writer write(float v0, float v1) {
        pad(8);
        buffer.putFloat(v0).putFloat(v1);
        return this;
    }

    /**
     * A vec3 is aligned to 16 but fills only 12 bytes, so a following float can use the last 4.
     */
    public Std140Writer write(float v0, float v1, float v2) {
        pad(16);
        buffer.putFloat(v0).putFloat(v1).putFloat(v2);
        return this;
    }

    public Std140Writer write(float v0, float v1, float v2, float v3) {
        pad(16);
        buffer.putFloat(v0).putFloat(v1).putFloat(v2).putFloat(v3);
        return this;
    }

    /**
     * An array starts at a multiple of 16, and each element takes 16 bytes, the float followed by
     * three zeros.
     */
    public Std140Writer writeArray(float[] vs) {
        pad(16);
        for (float v : vs) {
            buffer.putFloat(v).putFloat(0).putFloat(0).putFloat(0);
        }
        pad(16);
        return this;
    }

    /**
     * An array starts at a multiple of 16, and each element takes 16 bytes, with the fourth float
     * written as 0.
     */
    public Std140Writer writeArray(Vector3[] vs) {
        pad(16);
        for (Vector3 v : vs) {
            buffer.putFloat((float)v.x).putFloat((float)v.y).putFloat((float)v.z).putFloat(0);
        }
        pad(16);
        return this;
    }

    public Std140Writer write(Vector3 v3) {
        pad(16);
        buffer.putFloat((float)v3.x);
		buffer.putFloat((float)v3.y);
		buffer.putFloat((float)v3.z);
        return this;
    }

    public Std140Writer write(Vector4 v4) {
        pad(16);
        buffer.putFloat((float)v4.x);
		buffer.putFloat((float)v4.y);
		buffer.putFloat((float)v4.z);
		buffer.putFloat((float)v4.w);
        return this;
    }

    /**
     * A vec2 aligns to 8. For example, position 4 pads to 8.
     */
    public Std140Writer write(Vector2 v2) {
        pad(8);
        buffer.putFloat((float)v2.x);
        buffer.putFloat((float)v2.y);
        return this;
    }

    /**
     * Written like a vec4 in r, g, b, a order.
     */
    public Std140Writer write(Color c) {
        pad(16);
        buffer.putFloat((float)c.r);
        buffer.putFloat((float)c.g);
        buffer.putFloat((float)c.b);
        buffer.putFloat((float)c.a);
        return this;
    }
}
