/*
 * Turns GLSL vertex source into a compiled GL shader object and wraps its id. The file and stream
 * loaders read UTF-8 text and delegate to loadFromString, which picks the GL2 or GL3 interface
 * from the context. A context supporting neither raises RNDRException.
 */
package net.caltebex.rndr.shaders;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GL2ES2;
import javax.media.opengl.GL3;

import net.caltebex.rndr.RNDRException;

import org.apache.commons.io.IOUtils;

public class VertexShader {
    public final int shaderObject;

    public VertexShader(int shaderObject) {
        this.shaderObject = shaderObject;
    }

    public static VertexShader loadFromString(GL gl, String code) {
        // GL2 is checked before GL3, so a context exposing both compiles through the ARB creation
        // call.
        if (gl.isGL2()) {
            GL2 gl2 = gl.getGL2();
            int shaderObject = gl2.glCreateShaderObjectARB(GL2ES2.GL_VERTEX_SHADER);
            gl2.glShaderSource(shaderObject, 1, new String[]{ code }, null, 0);
            gl2.glCompileShader(shaderObject);

            int[] values = new int[1];
            gl2.glGetShaderiv(shaderObject, GL2ES2.GL_COMPILE_STATUS, values, 0);
            if (values[0] != GL2.GL_TRUE) {
                // On the GL2 path there is no throw here, so the wrapper is returned if the log
                // check returns.
                ShaderInfo.checkShaderInfoLog(gl, shaderObject, "<unknown-vertex-shader>");
            }
            return new VertexShader(shaderObject);
        } else if (gl.isGL3()) {
            GL3 gl3 = gl.getGL3();
            int shaderObject = gl3.glCreateShader(GL2ES2.GL_VERTEX_SHADER);
            gl3.glShaderSource(shaderObject, 1, new String[]{ code }, null, 0);
            gl3.glCompileShader(shaderObject);

            int[] values = new int[1];
            gl3.glGetShaderiv(shaderObject, GL2ES2.GL_COMPILE_STATUS, values, 0);
            if (values[0] != GL2.GL_TRUE) {
                ShaderInfo.checkShaderInfoLog(gl, shaderObject, "<unknown-vertex-shader>");
                // The GL3 path throws explicitly after reporting the log, so a failed compile
                // never yields a wrapper on this path.
                throw new ShaderException("could not compile vertex shader");
            }
            return new VertexShader(shaderObject);

        } else {
            throw new RNDRException("unsupported GL implementation");
        }
    }

    public static VertexShader loadFromFile(GL gl, String filename) {
        File file = new File(filename);
        return loadFromFile(gl, file);
    }

    public static VertexShader loadFromFile(GL gl, File file) {
        try {
            FileInputStream stream = new FileInputStream(file);
            return load(gl, stream);
        } catch (FileNotFoundException e) {
            // Only the file name, not its path, appears in the message.
            throw new ShaderException("Shader file not found: " + file.getName());
        }
    }

    public static VertexShader load(GL gl, InputStream stream) {
        StringWriter writer = new StringWriter();
        try {
            IOUtils.copy(stream, writer, "utf-8");
            String code = writer.toString();
            return loadFromString(gl, code);
        } catch (IOException e) {
            throw new ShaderException("Error reading from shader stream: " + e.getMessage());
        } finally {
            try {
                // The null check means a missing classpath resource does not cause a second
                // failure while closing; the read failure propagates instead.
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // Thrown from finally, this replaces any exception already leaving the try block.
                throw new RNDRException(e);
            }
        }
    }
}
