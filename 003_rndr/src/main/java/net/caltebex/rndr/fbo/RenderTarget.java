/*
 * Builds a framebuffer from a ColorBuffer and a DepthBuffer of the target's exact size, then binds
 * it for drawing. Each attach binds the framebuffer, saves the viewport, attaches the texture,
 * checks GL errors and completeness, and leaves the target bound with boundTarget set, so
 * unbindTarget must come before bindTarget. bindTarget enables one draw buffer per attached color
 * and sets the viewport to the full target. unbindTarget restores the default framebuffer and the
 * saved viewport.
 */
package net.caltebex.rndr.fbo;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL;
import javax.media.opengl.GL2GL3;

import net.caltebex.rndr.RNDRException;

public class RenderTarget {

	public final int frameBuffer;

	/**
	 * Kept in attachment order: entry i is attached at GL_COLOR_ATTACHMENT0 + i.
	 */
	public List<ColorBuffer> colorBuffers = new ArrayList<ColorBuffer>();

	public DepthBuffer depthBuffer;

	private GL gl;

	/**
	 * Tracks this object's own binding calls, not the framebuffer currently bound in GL.
	 */
	private boolean boundTarget;

	private int[] viewport = new int[4];

	private int width;

	private int height;

	/**
	 * While false, bindTarget checks completeness once. Only a depth attach resets it.
	 */
	private boolean validated = false;

	/**
	 * Only generates the name; nothing is attached, so the framebuffer is incomplete until attach
	 * is called.
	 */
	public static RenderTarget create(GL gl, int width, int height) {
		IntBuffer framebuffers = IntBuffer.allocate(1);
		gl.glGenFramebuffers(1, framebuffers);
		int frameBuffer = framebuffers.get(0);
		return new RenderTarget(gl, frameBuffer, width, height);
	}

	private RenderTarget(GL gl, int frameBuffer, int width, int height) {
		this.gl = gl;
		this.frameBuffer = frameBuffer;
		this.width = width;
		this.height = height;
	}

	public RenderTarget attach(ColorBuffer colorBuffer) {

		// The size must match exactly; for example, a 512x512 target rejects a 512x256 buffer.
		if (colorBuffer.width != width || colorBuffer.height != height) {
			throw new IllegalArgumentException("buffer dimension mismatch");
		} else {
			gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, frameBuffer);
			// Saved for unbindTarget, as bindTarget does.
			gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
			// The next free attachment point comes from the list size, so a third color buffer
			// goes to GL_COLOR_ATTACHMENT0 + 2.
			gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL.GL_COLOR_ATTACHMENT0
					+ colorBuffers.size(), GL.GL_TEXTURE_2D, colorBuffer.texture, 0);
			int error;
			// glGetError reports one pending error, which may have been raised by an earlier GL
			// call.
			if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
				switch (error) {
				case GL.GL_INVALID_ENUM:
					throw new RuntimeException("Invalid enum");
				case GL.GL_INVALID_OPERATION:
					throw new RuntimeException("Invalid operation");
				default:
					throw new RuntimeException("I dunno");
				}
			}
			colorBuffers.add(colorBuffer);
			boundTarget = true;
			// An incomplete status throws here, after the buffer has been recorded and boundTarget
			// has been set.
			checkFramebufferStatus();
			return this;

		}
	}

	public RenderTarget attach(DepthBuffer depthBuffer) {

		if (depthBuffer.width != width || depthBuffer.height != height) {
			throw new IllegalArgumentException("buffer dimension mismatch");
		} else {
			gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, frameBuffer);
			gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);
			gl.glFramebufferTexture2D(GL.GL_FRAMEBUFFER, GL.GL_DEPTH_ATTACHMENT,
					GL.GL_TEXTURE_2D, depthBuffer.texture, 0);
			int error;
			if ((error = gl.glGetError()) != GL.GL_NO_ERROR) {
				switch (error) {
				case GL.GL_INVALID_ENUM:
					throw new RuntimeException("Invalid enum");
				case GL.GL_INVALID_OPERATION:
					throw new RuntimeException("Invalid operation");
				}
			}
			this.depthBuffer = depthBuffer;
			validated = false;
			boundTarget = true;
			checkFramebufferStatus();
			return this;

		}
	}

	public RenderTarget bindTarget() {
		if (!boundTarget) {
			gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, frameBuffer);
			boundTarget = true;
			if (!validated) {
				checkFramebufferStatus();
				validated = true;
			}

			// Saved after binding, so unbindTarget can restore the caller's viewport.
			gl.glGetIntegerv(GL.GL_VIEWPORT, viewport, 0);

			// For example, two color buffers give {ATTACHMENT0, ATTACHMENT1}, and no color buffers
			// give a zero-length list.
			IntBuffer drawBuffers = IntBuffer.allocate(colorBuffers.size());
			int attachment = GL.GL_COLOR_ATTACHMENT0;
			for (int i = 0; i < colorBuffers.size(); i++) {
				drawBuffers.put(attachment);
				attachment++;
			}
			drawBuffers.rewind();
			gl.getGL2GL3().glDrawBuffers(colorBuffers.size(), drawBuffers);

			gl.glViewport(0, 0, width, height);
			return this;
		} else {
			throw new RuntimeException("fbo is already bound as target");
		}
	}

	/**
	 * Queries the currently bound framebuffer, so this target has to be bound when it is called.
	 */
	public void checkFramebufferStatus() {
		int status = gl.glCheckFramebufferStatus(GL.GL_FRAMEBUFFER);
		if (status != GL.GL_FRAMEBUFFER_COMPLETE) {

			switch (status) {
			case GL.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
				throw new RNDRException("Attachment incomplete");
			case GL.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
				throw new RNDRException("Attachment missing");
			case GL2GL3.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER:
				throw new RNDRException("Incomplete draw buffer");
			case GL2GL3.GL_FRAMEBUFFER_UNDEFINED:
				throw new RNDRException("Framebuffer undefined");
			default:
				throw new RNDRException("error creating framebuffer" + status);
			}
		}
	}

	public RenderTarget unbindTarget() {
		if (boundTarget) {
			gl.glBindFramebuffer(GL.GL_FRAMEBUFFER, 0);
			// Restores the viewport saved by the most recent attach or bindTarget.
			gl.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
			boundTarget = false;
			return this;
		} else {
			throw new RuntimeException("fbo is not bound as target");
		}
	}
}
