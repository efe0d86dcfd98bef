/*
 * Holds a 2D depth texture name together with its size. create allocates uninitialised storage in
 * the requested depth format, using linear filtering and edge clamping, and leaves the texture
 * bound so a RenderTarget can attach it.
 */
package net.caltebex.rndr.fbo;

import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES2;

public class DepthBuffer {

	public final int texture;
	public final int width;
	public final int height;

	public static DepthBuffer create(GL gl, int width, int height) {
		// depth 24
		return create(gl, width, height, GL.GL_DEPTH_COMPONENT24);
	}

	public static DepthBuffer create(GL gl, int width, int height, int format) {

		IntBuffer textures = IntBuffer.allocate(1);
		gl.glGenTextures(1, textures);
		int texture = textures.get(0);
		gl.glBindTexture(GL.GL_TEXTURE_2D, texture);

		// Because the data is null, the GL_DEPTH_COMPONENT transfer format and the byte type
		// describe no upload; only format decides the storage.
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, format, width, height, 0,
				GL2ES2.GL_DEPTH_COMPONENT, GL.GL_UNSIGNED_BYTE, null);

		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER,
				GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER,
				GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S,
				GL.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T,
				GL.GL_CLAMP_TO_EDGE);
		return new DepthBuffer(texture, width, height);
	}

	private DepthBuffer(int texture, int width, int height) {
		this.texture = texture;
		this.width = width;
		this.height = height;
	}

	public void bindTexture(GL gl) {
		gl.glBindTexture(GL.GL_TEXTURE_2D, texture);
	}
}
