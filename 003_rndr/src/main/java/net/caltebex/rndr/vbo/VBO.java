/*
 * Wraps one OpenGL array buffer. Three factories create it: static data uploaded once, streamed
 * data uploaded now, or empty streamed storage sized in floats. To fill a buffer, call map, then
 * chained typed writes that append floats to the mapped memory, then unmap; rewind restarts the
 * writes at the beginning. The write(ByteBuffer) overloads instead replace contents through
 * glBufferSubData.
 */
package net.caltebex.rndr.vbo;

import com.jogamp.common.nio.Buffers;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2GL3;

import net.caltebex.rndr.RNDRException;
import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.gl.GLError;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector3;
import net.caltebex.rndr.math.Vector4;

public class VBO {
    private final GL gl;

    long sizeInBytes;

    /**
     * Requires a GL2GL3-capable context or throws RNDRException; GLError.check after each step
     * reports a failure at that step. The buffer is unbound before return.
     */
    public static VBO createStaticVBO(GL gl, ByteBuffer buffer, long sizeInBytes) {
        if (gl.isGL2GL3()) {
            GL2GL3 gl23 = gl.getGL2GL3();
            GLError.check(gl23);

            int vbos[] = new int[1];
            gl.glGenBuffers(1, vbos, 0);

            GLError.check(gl23);
            gl23.glBindBuffer(GL.GL_ARRAY_BUFFER, vbos[0]);
            GLError.check(gl23);

            gl23.glBufferData(GL.GL_ARRAY_BUFFER, sizeInBytes, buffer, GL.GL_STATIC_DRAW);
            GLError.check(gl23);
            gl23.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
            return new VBO(gl, vbos[0], null, sizeInBytes);
        } else {
            throw new RNDRException("unsupported GL implementation");
        }
    }

    /**
     * Same as the static factory but uses GL_STREAM_DRAW, and the new buffer stays bound to
     * GL_ARRAY_BUFFER on return.
     */
    public static VBO createDynamicVBO(GL gl, ByteBuffer buffer, long sizeInBytes) {
        if (gl.isGL2GL3()) {
            GL2GL3 gl23 = gl.getGL2GL3();
            GLError.check(gl23);

            int vbos[] = new int[1];
            gl.glGenBuffers(1, vbos, 0);

            GLError.check(gl23);
            gl23.glBindBuffer(GL.GL_ARRAY_BUFFER, vbos[0]);
            GLError.check(gl23);

            gl23.glBufferData(GL.GL_ARRAY_BUFFER, sizeInBytes, buffer, GL2GL3.GL_STREAM_DRAW);
            GLError.check(gl23);
            return new VBO(gl, vbos[0], null, sizeInBytes);
        } else {
            throw new RNDRException("unsupported GL implementation");
        }
    }

    /**
     * Allocates storage with no data, four bytes per float, so 1024 floats give 4096 bytes; the
     * buffer stays bound on return.
     */
    public static VBO createMappedVBO(GL gl, int sizeInFloats) {
        if (gl.isGL2GL3()) {
            GL2GL3 gl23 = gl.getGL2GL3();
            GLError.check(gl23);

            int vbos[] = new int[1];
            gl.glGenBuffers(1, vbos, 0);

            GLError.check(gl23);
            gl23.glBindBuffer(GL.GL_ARRAY_BUFFER, vbos[0]);
            GLError.check(gl23);

            gl23.glBufferData(GL.GL_ARRAY_BUFFER, sizeInFloats * Buffers.SIZEOF_FLOAT, null, GL2GL3.GL_STREAM_DRAW);
            GLError.check(gl23);
            return new VBO(gl, vbos[0], null, sizeInFloats * Buffers.SIZEOF_FLOAT);
        } else {
            throw new RNDRException("unsupported GL implementation");
        }
    }

    /**
     * Every factory passes a null sourceBuffer, so rewind() only ever touches mappedBuffer.
     */
    private VBO(GL gl, int vbo, ByteBuffer sourceBuffer, long sizeInBytes) {
        this.vbo = vbo;
        this.sourceBuffer = sourceBuffer;
        this.gl = gl;
        this.sizeInBytes = sizeInBytes;
    }

    /**
     * Moves the mapped position back to zero so the next writes overwrite from the start; does
     * nothing when unmapped.
     */
    public VBO rewind() {
        if (sourceBuffer != null) {
            sourceBuffer.rewind();
        } else if (mappedBuffer != null) {
            mappedBuffer.rewind();
        }
        return this;
    }

    /**
     * Always throws RuntimeException.
     */
    public VBO write(Object object) {
        throw new RuntimeException("not implemented");
    }

    /**
     * Like every typed write, this silently does nothing unless the buffer is mapped, and advances
     * the position four bytes per component, twelve here.
     */
    public VBO write(Vector3 v) {
        if (mappedBuffer != null) {
            mappedBuffer.putFloat((float) v.x);
            mappedBuffer.putFloat((float) v.y);
            mappedBuffer.putFloat((float) v.z);
        }
        return this;
    }

    public VBO write(float f) {
        if (mappedBuffer != null) {
            mappedBuffer.putFloat(f);
        }
        return this;
    }

    public VBO write(float[] values) {
        if (mappedBuffer != null) {
            for (float value : values) {
                mappedBuffer.putFloat(value);
            }
        }
        return this;
    }

    public VBO write(double[] values) {
        if (mappedBuffer != null) {
            for (double value : values) {
                mappedBuffer.putFloat((float) value);
            }
        }
        return this;
    }


    public VBO write(double x, double y) {
        if (mappedBuffer != null) {
            mappedBuffer.putFloat((float) x);
            mappedBuffer.putFloat((float) y);
        }
        return this;
    }

    public VBO write(double x, double y, double z) {
        if (mappedBuffer != null) {
            mappedBuffer.putFloat((float) x);
            mappedBuffer.putFloat((float) y);
            mappedBuffer.putFloat((float) z);
        }
        return this;
    }

    public VBO write(double x, double y, double z, double w) {
        if (mappedBuffer != null) {
            mappedBuffer.putFloat((float) x);
            mappedBuffer.putFloat((float) y);
            mappedBuffer.putFloat((float) z);
            mappedBuffer.putFloat((float) w);
        }
        return this;
    }

    public VBO write(Color c) {
        if (mappedBuffer != null) {
            mappedBuffer.putFloat((float) c.r);
            mappedBuffer.putFloat((float) c.g);
            mappedBuffer.putFloat((float) c.b);
            mappedBuffer.putFloat((float) c.a);
        }
        return this;
    }

    public VBO write(Vector4 v) {
        if (mappedBuffer != null) {
            mappedBuffer.putFloat((float) v.x);
            mappedBuffer.putFloat((float) v.y);
            mappedBuffer.putFloat((float) v.z);
            mappedBuffer.putFloat((float) v.w);
        }
        return this;
    }


    public VBO write(Vector2 v) {
        if (mappedBuffer != null) {
            mappedBuffer.putFloat((float) v.x);
            mappedBuffer.putFloat((float) v.y);
        }
        return this;
    }

    /**
     * The buffer name from glGenBuffers; the field keeps it even after destroy deletes it.
     */
    final public int vbo;

    private final ByteBuffer sourceBuffer;
    /**
     * Non-null only between map and unmap.
     */
    ByteBuffer mappedBuffer = null;

    public VBO bind() {

            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vbo);

        return this;
    }

    public VBO unbind() {
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, 0);
        return this;
    }

    /**
     * Binds first because glMapBuffer maps whatever is bound to GL_ARRAY_BUFFER. The mapping is
     * write-only, and a null result throws. The buffer stays bound.
     */
    public VBO map() {
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vbo);
        mappedBuffer = gl.glMapBuffer(GL.GL_ARRAY_BUFFER, GL.GL_WRITE_ONLY);
        if (mappedBuffer == null) {
            throw new RuntimeException("vbo map failed");
        }

        return this;
    }

    /**
     * Rebinds because another buffer may have been bound since map, and glUnmapBuffer acts on the
     * current binding; throws if the buffer is not mapped.
     */
    public VBO unmap() {
        if (mappedBuffer != null) {
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, vbo);
            // Cleared first so that later typed writes become no-ops.
            mappedBuffer = null;
            gl.glUnmapBuffer(GL.GL_ARRAY_BUFFER);
            return this;
        } else {
            throw new RuntimeException("vbo not mapped");
        }
    }

    public VBO destroy() {
        gl.glDeleteBuffers(1, new int[]{vbo}, 0);
        return this;
    }

    public ByteBuffer getMappedBuffer() {
        return mappedBuffer;
    }

    /**
     * Overwrites from byte 0 with data.capacity() bytes, whatever data's position or limit, so
     * data must fit within the size given at creation; the buffer stays bound.
     */
    public void write(ByteBuffer data) {
        bind();
        gl.glBufferSubData(GL.GL_ARRAY_BUFFER, 0, data.capacity(), data);
    }

    /**
     * Writes size bytes starting at byte offset; offset plus size must fit within the buffer.
     */
    public void write(ByteBuffer data, int offset, int size) {
        bind();
        gl.glBufferSubData(GL.GL_ARRAY_BUFFER, offset, size, data);
    }


}
