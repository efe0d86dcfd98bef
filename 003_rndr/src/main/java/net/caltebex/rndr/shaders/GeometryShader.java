/*
 * Compiles GLSL geometry shader source and wraps the resulting shader object id. Unlike the vertex
 * and fragment loaders, it has a single compile path through the GL2 interface. The file and
 * stream overloads read UTF-8 text and delegate to loadFromString.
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

public class GeometryShader {
    public final int shaderObject;

    public GeometryShader(int shaderObject) {
        this.shaderObject = shaderObject;
    }

    public static GeometryShader loadFromString(GL gl, String code) {
        // There is no GL3 branch here: every context goes through getGL2 and the ARB creation
        // call.
        GL2 gl2 = gl.getGL2();
        int shaderObject = gl2.glCreateShaderObjectARB(GL3.GL_GEOMETRY_SHADER);
        gl2.glShaderSource(shaderObject, 1, new String[]{ code }, null, 0);
        gl2.glCompileShader(shaderObject);

        int[] values = new int[1];
        gl2.glGetShaderiv(shaderObject, GL2ES2.GL_COMPILE_STATUS, values, 0);
        if (values[0] != GL2.GL_TRUE) {
            // On failed compilation the log is reported under a placeholder name, since the
            // source's origin is unknown here.
            ShaderInfo.checkShaderInfoLog(gl, shaderObject, "<unknown-geometry-shader>");
        }

        return new GeometryShader(shaderObject);
    }

    public static GeometryShader loadFromFile(GL gl, String filename) {
        File file = new File(filename);
        return loadFromFile(gl, file);
    }

    public static GeometryShader loadFromFile(GL gl, File file) {
        try {
            FileInputStream stream = new FileInputStream(file);
            return load(gl, stream);
        } catch (FileNotFoundException e) {
            // The message carries only the file name, not its directory.
            throw new ShaderException("Shader file not found: " + file.getName());
        }
    }

    public static GeometryShader load(GL gl, InputStream stream) {
        StringWriter writer = new StringWriter();
        try {
            IOUtils.copy(stream, writer, "utf-8");
            String code = writer.toString();
            return loadFromString(gl, code);
        } catch (IOException e) {
            throw new ShaderException("Error reading from shader stream: " + e.getMessage());
        } finally {
            // The stream is closed in every case; a failing close surfaces as RNDRException and
            // overrides any earlier exception.
            try {
                stream.close();
            } catch (IOException e) {
                throw new RNDRException(e);
            }
        }
    }
}
