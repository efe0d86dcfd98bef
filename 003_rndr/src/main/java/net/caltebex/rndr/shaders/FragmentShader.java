/*
 * Turns GLSL fragment source into a compiled GL shader object and wraps its id. File and stream
 * loaders read the whole text as UTF-8 and funnel into loadFromString, which compiles through
 * either the GL2 or the GL3 interface depending on the context.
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

public class FragmentShader {
    public final int shaderObject;

    public FragmentShader(int shaderObject) {
        this.shaderObject = shaderObject;
    }

    public static FragmentShader loadFromString(GL gl, String code) {
        // The GL2 check comes first, so a context that reports both profiles takes the ARB
        // creation path; a context reporting neither ends in an RNDRException.
        if (gl.isGL2()) {
            GL2 gl2 = gl.getGL2();
            int shaderObject = gl2.glCreateShaderObjectARB(GL2ES2.GL_FRAGMENT_SHADER);
            gl2.glShaderSource(shaderObject, 1, new String[]{ code }, null, 0);
            gl2.glCompileShader(shaderObject);

            int[] values = new int[1];
            gl2.glGetShaderiv(shaderObject, GL2ES2.GL_COMPILE_STATUS, values, 0);
            if (values[0] != GL2.GL_TRUE) {
                // No file name is known at this level, so the info log is reported under a
                // placeholder name; the wrapper is still returned if this call returns.
                ShaderInfo.checkShaderInfoLog(gl, shaderObject, "<unknown-fragment-shader>");
            }

            return new FragmentShader(shaderObject);
        } else if (gl.isGL3()) {
            GL3 gl3 = gl.getGL3();
            int shaderObject = gl3.glCreateShader(GL2ES2.GL_FRAGMENT_SHADER);
            gl3.glShaderSource(shaderObject, 1, new String[]{ code }, null, 0);
            gl3.glCompileShader(shaderObject);

            int[] values = new int[1];
            gl3.glGetShaderiv(shaderObject, GL2ES2.GL_COMPILE_STATUS, values, 0);
            if (values[0] != GL2.GL_TRUE) {
                ShaderInfo.checkShaderInfoLog(gl, shaderObject, "<unknown-fragment-shader>");
            }
            return new FragmentShader(shaderObject);
        } else {
            throw new RNDRException("unsupported GL implementation");
        }

    }

    public static FragmentShader loadFromFile(GL gl, String filename) {
        File file = new File(filename);
        return loadFromFile(gl, file);
    }

    public static FragmentShader loadFromFile(GL gl, File file) {
        try {
            FileInputStream stream = new FileInputStream(file);
            return load(gl, stream);
        } catch (FileNotFoundException e) {
            // Only the file's name, not its full path, goes into the message.
            throw new ShaderException("Shader file not found: " + file.getName());
        }
    }

    public static FragmentShader load(GL gl, InputStream stream) {
        StringWriter writer = new StringWriter();
        try {
            // Copies the entire stream into memory before compiling, so the shader source must be
            // complete when the stream ends.
            IOUtils.copy(stream, writer, "utf-8");
            String code = writer.toString();
            return loadFromString(gl, code);
        } catch (IOException e) {
            throw new ShaderException("Error reading from shader stream: " + e.getMessage());
        } finally {
            // Runs whether or not reading succeeded; an exception thrown from close replaces any
            // exception already leaving the try block.
            try {
                stream.close();
            } catch (IOException e) {
                throw new RNDRException(e);
            }
        }
    }
}
