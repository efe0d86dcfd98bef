/*
 * Keeps one FBO per FBOIndex in a static map, creating it with format 0, which means GL_RGBA, on
 * the first request. Later equal indexes return the cached object. gl is used only when an FBO is
 * created.
 */
package net.caltebex.rndr.fbo;

import java.util.HashMap;
import java.util.Map;

import javax.media.opengl.GL;

public class FBOManager {

	static Map<FBOIndex, FBO> fbos = new HashMap<FBOIndex, FBO>();

	public static FBO get(GL gl, int width, int height, int id) {
		return get(gl, new FBOIndex(width, height, id));
	}

	public static FBO get(GL gl, FBOIndex index) {
		FBO fbo = fbos.get(index);
		if (fbo == null) {
			fbo = new FBO(gl, index.width, index.height, 0);
			fbos.put(index, fbo);
		}
		return fbo;
	}

}
