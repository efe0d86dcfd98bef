package net.caltebex.rndr.shaders;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES2;

public class ShaderInfo {

    /**
     * Called after a failed compile: throws ShaderException carrying the shader's info log.
     */
    public static void checkShaderInfoLog(GL gl, int shaderObject, String shaderName) {
        GL2ES2 es2 = gl.getGL2ES2();
        int[] length = new int[1];
        es2.glGetShaderiv(shaderObject, GL2ES2.GL_INFO_LOG_LENGTH, length, 0);
        String log = "";
        if (length[0] > 0) {
            byte[] bytes = new byte[length[0]];
            es2.glGetShaderInfoLog(shaderObject, length[0], length, 0, bytes, 0);
            log = new String(bytes, 0, length[0]);
        }
        throw new ShaderException("could not compile " + shaderName + ": " + log);
    }
}
