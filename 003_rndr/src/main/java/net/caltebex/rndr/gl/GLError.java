/*
 * Turns the GL error flag into an exception. check reads one pending code with glGetError, which
 * also clears that flag. If a code is pending, it throws RNDRException naming it.
 */
package net.caltebex.rndr.gl;

import javax.media.opengl.GL;

import net.caltebex.rndr.RNDRException;

public class GLError {

    /**
     * Throws RNDRException naming the pending GL error, if there is one.
     */
    public static void check(GL gl) {
        // Only one flag is read per call; if several errors were recorded, the rest stay for later
        // calls.
        int error = gl.glGetError();
        if (error != GL.GL_NO_ERROR) {
            String name;
            switch (error) {
                case GL.GL_INVALID_ENUM:
                    name = "GL_INVALID_ENUM";
                    break;
                case GL.GL_INVALID_VALUE:
                    name = "GL_INVALID_VALUE";
                    break;
                case GL.GL_INVALID_OPERATION:
                    name = "GL_INVALID_OPERATION";
                    break;
                case GL.GL_INVALID_FRAMEBUFFER_OPERATION:
                    name = "GL_INVALID_FRAMEBUFFER_OPERATION";
                    break;
                case GL.GL_OUT_OF_MEMORY:
                    name = "GL_OUT_OF_MEMORY";
                    break;
                default:
                    // Codes outside the five named cases are printed in hex without leading zeros.
                    name = "0x" + Integer.toHexString(error);
            }
            throw new RNDRException("GL error: " + name);
        }
    }
}
