package net.caltebex.rndr.shaders;

import java.nio.ByteBuffer;

import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL2GL3;
import javax.media.opengl.GL3;

/**
 * This class is an abstraction of an OpenGL Uniform Buffer object.
 *
 * To bind Uniforms within shaders, UBO's are associated with shader storage blocks using
 * `Shader.getUniformBlockIndex()`, `Shader.uniformBlockBinding()` and `Shader.bindUBO`.
 *
 * An `UBO` has a fixed size, which should correspond to the size of the shader storage block.
 * The data inside the `UBO` is permanent, so it is not necessary to bind and unbind the
 * UBO each frame.
 *
 * Data is transferred to or from an `UBO` using a `ByteBuffer`.
 */
public class UBO {
    /**
     * GL buffer name created by glGenBuffers.
     */
    final int ubo;
    final int sizeInBytes;
    private ByteBuffer mappedBuffer;
    GL2GL3 gl23;

    /**
     * Allocates sizeInBytes of uninitialised storage with the GL_STREAM_DRAW hint.
     * GL_UNIFORM_BUFFER is left unbound on return.
     */
    public static UBO create(GL2GL3 gl23, int sizeInBytes) {
        int[] ubos = new int[1];
        gl23.glGenBuffers(1, ubos, 0);
        gl23.glBindBuffer(GL3.GL_UNIFORM_BUFFER, ubos[0]);
        gl23.glBufferData(GL3.GL_UNIFORM_BUFFER, sizeInBytes, null, GL2ES2.GL_STREAM_DRAW);
        gl23.glBindBuffer(GL3.GL_UNIFORM_BUFFER, 0);
        return new UBO(gl23, ubos[0], sizeInBytes);
    }

    UBO(GL2GL3 gl23, int ubo, int sizeInBytes) {
        this.gl23 = gl23;
        this.ubo = ubo;
        this.sizeInBytes = sizeInBytes;
    }

    public UBO bind() {
        gl23.glBindBuffer(GL3.GL_UNIFORM_BUFFER, ubo);
        return this;
    }

    public UBO unbind() {
        gl23.glBindBuffer(GL3.GL_UNIFORM_BUFFER, 0);
        return this;
    }

    /**
     * Maps write-only and leaves the buffer bound. Mapping twice throws, and so does a failed map,
     * which leaves mappedBuffer null.
     */
    public UBO map() {
        if (mappedBuffer == null) {
            bind();
            mappedBuffer = gl23.glMapBuffer(GL3.GL_UNIFORM_BUFFER, GL2ES2.GL_WRITE_ONLY);
            if (mappedBuffer == null) {
                throw new RuntimeException("ubo map failed");
            }
            return this;
        } else {
            throw new RuntimeException("ubo already mapped");
        }
    }

    /**
     * The buffer is rebound first because glUnmapBuffer acts on whatever buffer is currently bound
     * to the target.
     */
    public UBO unmap() {
        if (mappedBuffer != null) {
            bind();
            mappedBuffer = null;
            gl23.glUnmapBuffer(GL3.GL_UNIFORM_BUFFER);
            return this;
        } else {
            throw new RuntimeException("ubo not mapped");
        }
    }

    /**
     * Null unless the buffer is mapped.
     */
    public ByteBuffer getMappedBuffer() {
        return mappedBuffer;
    }

    /**
     * Write data from ByteBuffer to GPU.
     */
    public UBO write(ByteBuffer source) {
        if (mappedBuffer == null) {
            bind();
            // Copies source.remaining() bytes to offset 0. Nothing here checks that against
            // sizeInBytes. Leaves the UBO bound.
            gl23.glBufferSubData(GL3.GL_UNIFORM_BUFFER, 0L, source.remaining(), source);
            return this;
        } else {
            throw new RuntimeException("cannot write while ubo is mapped");
        }
    }

    /**
     * Read data from GPU into ByteBuffer.
     */
    public UBO read(ByteBuffer target) {
        if (mappedBuffer == null) {
            bind();
            // Reads all sizeInBytes, so target needs at least that much space remaining. Leaves
            // the UBO bound.
            gl23.glGetBufferSubData(GL3.GL_UNIFORM_BUFFER, 0L, sizeInBytes, target);
            return this;
        } else {
            throw new RuntimeException("cannot read while ubo is mapped");
        }
    }
}
