package elrivik.effects;

import javax.media.opengl.GL3;

/**
 * Holds the GL3 context it is built with. Elrivik constructs it in setup and never draws it.
 */
public class Cubes {
	GL3 gl3;

	public Cubes(GL3 gl3) {
		this.gl3 = gl3;
	}
}
