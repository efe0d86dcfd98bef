/*
 * Pairs an OpenGL buffer object with a GL_TEXTURE_BUFFER texture that reads the buffer's bytes in
 * a given internal format, so shaders can fetch the data as texels. createStatic and createStream
 * differ only in the usage hint given to the driver. write updates bytes in place, while replace
 * reallocates the storage. bindTexture and unbindTexture use the GL3 captured at creation.
 */
package net.caltebex.rndr.image;

import java.nio.ByteBuffer;

import javax.media.opengl.GL3;

import net.caltebex.rndr.gl.GLError;

public class BufferTexture {

    int buffer;
    int texture;
    GL3 gl3;

    /**
     * The size parameter is not read; the byte count is buffer.remaining(), so the buffer's
     * position must be at the start of the data.
     */
    public static BufferTexture createStatic(GL3 gl3, ByteBuffer buffer, int size, int format) {

        int[] buffers = new int[1];
        gl3.glGenBuffers(1, buffers, 0);
        gl3.glBindBuffer(GL3.GL_TEXTURE_BUFFER, buffers[0]);
        gl3.glBufferData(GL3.GL_TEXTURE_BUFFER, buffer.remaining(), buffer, GL3.GL_STATIC_DRAW);

        int[] textures = new int[1];
        gl3.glGenTextures(1, textures, 0);

        gl3.glBindTexture(GL3.GL_TEXTURE_BUFFER, textures[0]);
        gl3.glTexBuffer(GL3.GL_TEXTURE_BUFFER, format, buffers[0]);
        // Only the buffer binding is cleared; the texture stays bound to GL_TEXTURE_BUFFER.
        gl3.glBindBuffer(GL3.GL_TEXTURE_BUFFER, 0);
        return new BufferTexture(gl3, buffers[0], textures[0]);
    }

    public static BufferTexture createStream(GL3 gl3, ByteBuffer buffer, int size, int format) {
        int[] buffers = new int[1];
        gl3.glGenBuffers(1, buffers, 0);
        gl3.glBindBuffer(GL3.GL_TEXTURE_BUFFER, buffers[0]);
        gl3.glBufferData(GL3.GL_TEXTURE_BUFFER, buffer.remaining(), buffer, GL3.GL_STREAM_DRAW);

        int[] textures = new int[1];
        gl3.glGenTextures(1, textures, 0);
        gl3.glBindTexture(GL3.GL_TEXTURE_BUFFER, textures[0]);
        gl3.glTexBuffer(GL3.GL_TEXTURE_BUFFER, format, buffers[0]);
        gl3.glBindBuffer(GL3.GL_TEXTURE_BUFFER, 0);
        return new BufferTexture(gl3, buffers[0], textures[0]);
    }


    /**
     * Overwrites bytes from offset 0 without reallocating, so the input must fit in the existing
     * storage. GLError.check runs after each call, so a failure shows up at the step that caused
     * it.
     */
    public BufferTexture write(GL3 gl3, ByteBuffer input) {
        gl3.glBindBuffer(GL3.GL_TEXTURE_BUFFER, buffer);
        GLError.check(gl3);
        gl3.glBufferSubData(GL3.GL_TEXTURE_BUFFER, 0, input.remaining(), input);
        GLError.check(gl3);
        gl3.glBindBuffer(GL3.GL_TEXTURE_BUFFER, 0);
        GLError.check(gl3);
        return this;
    }

    public BufferTexture replace(GL3 gl3, ByteBuffer input) {
        gl3.glBindBuffer(GL3.GL_TEXTURE_BUFFER, buffer);
        GLError.check(gl3);
        // First drops the old storage by requesting size 0, then allocates storage sized to the
        // input. Unlike write, the size can therefore change.
        gl3.glBufferData(GL3.GL_TEXTURE_BUFFER, 0, null, GL3.GL_STREAM_DRAW);
        GLError.check(gl3);
        gl3.glBufferData(GL3.GL_TEXTURE_BUFFER, input.remaining(), input, GL3.GL_STREAM_DRAW);
        GLError.check(gl3);
        gl3.glBindBuffer(GL3.GL_TEXTURE_BUFFER, 0);
        GLError.check(gl3);
        return this;
    }

    /**
     * Package-private; instances come from createStatic or createStream.
     */
    BufferTexture(GL3 gl3, int buffer, int texture) {
        this.buffer = buffer;
        this.texture = texture;
        this.gl3 = gl3;
    }

    public void bindTexture() {
        gl3.glBindTexture(GL3.GL_TEXTURE_BUFFER, texture);
    }

    public void unbindTexture() {
        gl3.glBindTexture(GL3.GL_TEXTURE_BUFFER, 0);
    }
}
