/*
 * Appends vertex data to a ByteBuffer in native byte order, with each write returning the writer
 * so calls chain. Doubles are narrowed to float, and vectors and colors are written one component
 * at a time. Each value advances the buffer position by four bytes.
 */
package net.caltebex.rndr.vbo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.math.Vector4;

public class BufferWriter {
  private final ByteBuffer buffer;

  /**
   * Sets native order on the caller's own buffer, which also affects any other code reading that
   * buffer.
   */
  public BufferWriter(ByteBuffer buffer) {
    buffer.order(ByteOrder.nativeOrder());
    this.buffer = buffer;
  }

  /**
   * The only write that stores an int rather than a float; it still takes four bytes.
   */
  public BufferWriter write(int value) {
    if (buffer != null) {
      buffer.putInt(value);
    }
    return this;
  }

  public BufferWriter write(Vector3 v) {
    if (buffer != null) {
      buffer.putFloat((float) v.x);
      buffer.putFloat((float) v.y);
      buffer.putFloat((float) v.z);
    }
    return this;
  }

  public BufferWriter write(float f) {
    if (buffer != null) {
      buffer.putFloat(f);
    }
    return this;
  }

  /**
   * A write past the buffer limit throws BufferOverflowException partway through, leaving the
   * earlier values of the array in place.
   */
  public BufferWriter write(float[] values) {
    if (buffer != null) {
      for (float value : values) {
        buffer.putFloat(value);
      }
    }
    return this;
  }

  public BufferWriter write(double[] values) {
    if (buffer != null) {
      for (double value : values) {
        buffer.putFloat((float) value);
      }
    }
    return this;
  }


  /**
   * Writes two floats, eight bytes; for example, write(1.5, 2.0) moves the position from 0 to 8.
   */
  public BufferWriter write(double x, double y) {
    if (buffer != null) {
      buffer.putFloat((float) x);
      buffer.putFloat((float) y);
    }
    return this;
  }

  public BufferWriter write(double x, double y, double z) {
    if (buffer != null) {
      buffer.putFloat((float) x);
      buffer.putFloat((float) y);
      buffer.putFloat((float) z);
    }
    return this;
  }

  public BufferWriter write(double x, double y, double z, double w) {
    if (buffer != null) {
      buffer.putFloat((float) x);
      buffer.putFloat((float) y);
      buffer.putFloat((float) z);
      buffer.putFloat((float) w);
    }
    return this;
  }

  /**
   * Written in r, g, b, a order, sixteen bytes per color.
   */
  public BufferWriter write(Color c) {
    if (buffer != null) {
      buffer.putFloat((float) c.r);
      buffer.putFloat((float) c.g);
      buffer.putFloat((float) c.b);
      buffer.putFloat((float) c.a);
    }
    return this;
  }

  public BufferWriter write(Vector4 v) {
    if (buffer != null) {
      buffer.putFloat((float) v.x);
      buffer.putFloat((float) v.y);
      buffer.putFloat((float) v.z);
      buffer.putFloat((float) v.w);
    }
    return this;
  }


  public BufferWriter write(Vector2 v) {
    if (buffer != null) {
      buffer.putFloat((float) v.x);
      buffer.putFloat((float) v.y);
    }
    return this;
  }
}
