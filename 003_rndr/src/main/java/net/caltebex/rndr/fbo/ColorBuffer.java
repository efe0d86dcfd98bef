/*
 * Holds a 2D GL texture name together with its size and internal format, for use as a color
 * attachment. create allocates storage with no initial contents, sets linear filtering and edge
 * clamping, checks for GL errors and leaves the texture bound. write replaces the whole image from
 * a client buffer.
 */
package net.caltebex.rndr.fbo;

import java.nio.ByteBuffer;

import javax.media.opengl.GL;

import net.caltebex.rndr.gl.GLError;

public class ColorBuffer {

	public final int texture;
	public final int width;
	public final int height;
	public final int format;

	public static ColorBuffer create(GL gl, int width, int height) {
		return create(gl, width, height, GL.GL_RGBA);
	}
	
	public static ColorBuffer create(GL gl, int width, int height, int format){
		int []textures = new int[1];
		gl.glGenTextures(1, textures,0);
		int texture = textures[0];
		gl.glBindTexture(GL.GL_TEXTURE_2D, texture);
		// Null data only allocates storage. format is the internal format, while the transfer
		// format stays RGBA with unsigned bytes.
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, format, width, height, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, null);
		
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
		GLError.check(gl);
		return new ColorBuffer(texture,width,height,format);
	}

	public void write(GL gl, ByteBuffer bb, int type) {
		bindTexture(gl);
		// Always uploads the full width x height image from (0,0). For a 64x64 buffer with
		// GL_UNSIGNED_BYTE, bb must hold 4*64*64 = 16384 bytes.
		gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0, 0, width, height, GL.GL_RGBA, type, bb);		
	}

	private ColorBuffer(int texture, int width, int height, int format) {
		this.texture = texture;
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public void bindTexture(GL gl) {
		gl.glBindTexture(GL.GL_TEXTURE_2D, texture);
	}
}
