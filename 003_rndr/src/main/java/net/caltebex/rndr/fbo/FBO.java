package net.caltebex.rndr.fbo;

import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureIO;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL2GL3;
import javax.media.opengl.GLContext;

import net.caltebex.rndr.RNDRException;

/**
 * 
 * OpenGL FBO class
 */
public class FBO {

	/**
	 * This context is captured at construction. Every later call uses it, including finalize.
	 */
	GL gl;

	public int framebuffer;

	public int texture;

	public int renderbuffer;

	public final int width, height;
	boolean multiSampling;

	private boolean boundTarget = false;

	int samples;

	Texture textureWrapper;

	/**
	 * Return GL texture of FBO
	 * 
	 * @return the texture
	 */
	public int getTexture() {
		return texture;
	}

	/**
	 * Create FBO render target of some width and height
	 * 
	 * @param gl
	 *            OpenGL instance
	 * @param width
	 *            width of FBO
	 * @param height
	 *            height of FBO
	 * @param format
	 *            format of FBO
	 */
	public FBO(GL gl, int width, int height, int format) {
		this.width = width;
		this.height = height;
		this.gl = gl;
		createFBO(width, height, format, 0, false, 1);
	}

	public FBO(GL gl, int width, int height, int format, int type) {
		this.gl = gl;
		this.width = width;
		this.height = height;
		createFBO(width, height, format, type, false, 1);
	}

	/**
	 * Filled by bindTarget and restored by unbindTarget.
	 */
	int viewport[] = new int[4];

	/**
	 * Create Multi Samplled FBO
	 * 
	 * @param gl
	 *            OpenGL instance
	 * @param width
	 *            width of FBO
	 * @param height
	 *            height of FBO
	 * @param format
	 *            FBO format
	 * @param type
	 *            FBO type
	 * @param samples
	 *            Number of samples
	 */
	public FBO(GL gl, int width, int height, int format, int type, int samples) {
		this.gl = gl;
		this.width = width;
		this.height = height;
		createFBO(width, height, format, 0, true, samples);
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	/**
	 * Frees the GL names when collected. This runs on the finalizer thread, which has no current
	 * context, so the stored context is made current for the deletes and released after them.
	 */
	@Override
	public void finalize() throws Throwable {
		GLContext context = gl.getContext();
		if (context.makeCurrent() != GLContext.CONTEXT_NOT_CURRENT) {
			gl.glDeleteTextures(1, new int[] { texture }, 0);
			texture = 0;
			gl.glDeleteRenderbuffers(1, new int[] { renderbuffer }, 0);
			renderbuffer = 0;
			gl.glDeleteFramebuffers(1, new int[] { framebuffer }, 0);
			framebuffer = 0;
			context.release();
		}
		super.finalize();
	}

	public Texture getTextureWrapper() {
		return textureWrapper;
	}

	int format;
	int type;

	private void createFBO(int width, int height, int format, int type,
			boolean multiSampling, int samples) {
		// Zero selects the defaults GL_RGBA and GL_UNSIGNED_BYTE. readPixels reuses the stored
		// type.
		if (format == 0) {
			this.format = GL.GL_RGBA;
		} else {
			this.format = format;
		}
		if (type == 0) {
			this.type = GL.GL_UNSIGNED_BYTE;
		} else {
			this.type = type;
		}
		IntBuffer framebuffers = IntBuffer.allocate(1);
		gl.glGenFramebuffers(1, framebuffers);
		this.framebuffer = framebuffers.get(0);
		/* create FBO */
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, framebuffer);
		// Construction with multiSampling set always throws here.
		if (multiSampling) {
			throw new RuntimeException("multi sample not implemented");
		}
		/* create front texture */
		IntBuffer textures = IntBuffer.allocate(1);
		gl.glGenTextures(1, textures);
		texture = textures.get(0);
		if (!multiSampling) {
			gl.glBindTexture(GL.GL_TEXTURE_2D, texture);
			gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, this.format, width, height, 0,
					GL.GL_RGBA, this.type, null);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER,
					GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER,
					GL.GL_LINEAR);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S,
					GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T,
					GL.GL_CLAMP_TO_EDGE);
			// The color texture is attachment 0, the only draw buffer that bindTarget selects.
			gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER,
					GL.GL_COLOR_ATTACHMENT0, GL.GL_TEXTURE_2D, texture, 0);
		} else {
			throw new RuntimeException("multi sampling not implemented");
		}
		// At this point only the color attachment exists, so a failure here concerns the texture.
		checkFBOStatus();
		/* create depth render buffer */
		IntBuffer renderBuffers = IntBuffer.allocate(1);
		gl.glGenRenderbuffers(1, renderBuffers);
		this.renderbuffer = renderBuffers.get(0);
		gl.glBindRenderbuffer(GL.GL_RENDERBUFFER, renderbuffer);
		if (!multiSampling) {
			// Depth is a 24-bit renderbuffer, so it can be blitted but never sampled as a texture.
			gl.glRenderbufferStorage(GL.GL_RENDERBUFFER,
					GL.GL_DEPTH_COMPONENT24, width, height);
		} else {
			throw new RuntimeException("multi sampling not implemented");
		}
		gl.glBindRenderbuffer(GL.GL_RENDERBUFFER, 0);
		/* attach depth buffer to FBO */
		gl.glFramebufferRenderbuffer(GL.GL_FRAMEBUFFER,
				GL.GL_DEPTH_ATTACHMENT, GL.GL_RENDERBUFFER, renderbuffer);
		checkFBOStatus();
		/* unbind framebuffer */
		gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, 0);
		this.multiSampling = multiSampling;
		this.samples = samples;

		// Wraps the existing texture name for TextureIO so that save can read it back.
		textureWrapper = new Texture(texture, GL.GL_TEXTURE_2D, width,
				height, width, height, false);
	}

	private void checkFBOStatus() {
		int status = gl.glCheckFramebufferStatus(GL.GL_FRAMEBUFFER);
		if (status != GL.GL_FRAMEBUFFER_COMPLETE) {
			throw new RNDRException("error creating framebuffer" + status);
		}
	}

	/**
	 * Binds FBO for drawing
	 * 
	 * @return {@code this}
	 */
	public FBO bindTarget() {
		// The context must expose GL2, because the viewport query and glDrawBuffer go through
		// getGL2.
		GL2 gl2 = gl.getGL2();
		gl2.glGetIntegerv(GL2.GL_VIEWPORT, viewport, 0);
		// Binding does not nest. A second bindTarget without unbindTarget throws.
		if (!boundTarget) {
			gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, framebuffer);

			gl.glViewport(0, 0, width, height);

			gl2.glDrawBuffer(GL.GL_COLOR_ATTACHMENT0);
			boundTarget = true;
			return this;
		} else {
			throw new RuntimeException("fbo is already bound as target");
		}
	}

	/**
	 * Unbind the FBO as target.
	 * 
	 * @return {@code this}
	 */
	public FBO unbindTarget() {
		if (boundTarget) {
			gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, 0);
			gl.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
			boundTarget = false;
			return this;
		} else {
			throw new RuntimeException("fbo is not bound as target");
		}
	}

	/**
	 * Bind the FBO as texture.
	 * 
	 * @return {@code this}
	 */
	public FBO bindTexture() {
		gl.glBindTexture(GL.GL_TEXTURE_2D, texture);
		return this;
	}

	/**
	 * Unbind the FBO as texture.
	 * 
	 * @return {@code this}
	 */
	public FBO unbindTexture() {
		gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
		return this;
	}

	public void blit(FBO target) {
		GL2GL3 gl23 = gl.getGL2GL3();

		// Copies the full width x height of color and depth into target at the same coordinates.
		// Depth copies require NEAREST filtering. Both read and draw bindings end on the default
		// framebuffer.
		gl.glBindFramebuffer(GL2GL3.GL_READ_FRAMEBUFFER, this.framebuffer);
		gl.glBindFramebuffer(GL2GL3.GL_DRAW_FRAMEBUFFER, target.framebuffer);
		gl23.glBlitFramebuffer(0, 0, width, height, 0, 0, width, height,
				GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT, GL.GL_NEAREST);

		gl.glBindFramebuffer(GL2GL3.GL_READ_FRAMEBUFFER, 0);
		gl.glBindFramebuffer(GL2GL3.GL_DRAW_FRAMEBUFFER, 0);
	}

	public void write(ByteBuffer buffer) {
	}

	public void readPixels(Buffer buffer) {
		// Binds this framebuffer so glReadPixels reads from it, which throws if it is already
		// bound. buffer must hold width*height RGBA pixels of type, e.g. 4*64*64 = 16384 bytes
		// for the default type at 64x64; format is the internal format, not a pixel format.
		bindTarget();
		gl.glReadPixels(0, 0, width, height, GL.GL_RGBA, type, buffer);
		unbindTarget();
	}

	public void save(File file) {
		try {
			TextureIO.write(textureWrapper, file);
		} catch (IOException e) {
			throw new RNDRException(e);
		}
	}

}
