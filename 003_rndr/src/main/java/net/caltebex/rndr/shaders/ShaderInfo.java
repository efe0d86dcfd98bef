package net.caltebex.rndr.shaders;

import com.jogamp.opengl.util.glsl.ShaderUtil;

import javax.media.opengl.GL;

public class ShaderInfo {

    /**
     * Called after a failed compile: throws ShaderException carrying the shader's info log.
     */
    public static void checkShaderInfoLog(GL gl, int shaderObject, String shaderName) {
        throw new ShaderException("could not compile " + shaderName + ": " + ShaderUtil.getShaderInfoLog(gl, shaderObject));
    }
}
