package net.caltebex.rndr.shaders;

import java.nio.FloatBuffer;

import com.jogamp.opengl.util.glsl.ShaderUtil;

import javax.media.opengl.GL;
import javax.media.opengl.GL2ES2;

import net.caltebex.rndr.color.Color;
import net.caltebex.rndr.math.Matrix44;
import net.caltebex.rndr.math.Vector2;
import net.caltebex.rndr.math.Vector4;

/**
 * A linked GLSL program. Uniforms the program does not declare are skipped silently; setUniform
 * calls assume the program is current (between begin and end).
 */
public class Shader {

    /**
     * Attribute locations fixed before linking on GL3, so that one VAO can serve several shaders.
     */
    static final String[] FIXED_ATTRIBUTES = { "position", "normal", "color",
            "texCoord0", "texCoord1", "texCoord2", "texCoord3",
            "texCoord4", "texCoord5", "texCoord6", "texCoord7" };

    private final GL2ES2 gl;

    public final int program;

    private Shader(GL2ES2 gl, int program) {
        this.gl = gl;
        this.program = program;
    }

    public static Shader createShader(GL gl, FragmentShader fs) {
        return createShader(gl, null, fs);
    }

    /**
     * Links the non-null stages; a link failure throws ShaderException with the program log.
     */
    public static Shader createShader(GL gl, VertexShader vs, FragmentShader fs) {
        GL2ES2 es2 = gl.getGL2ES2();
        int program = es2.glCreateProgram();
        if (vs != null) {
            es2.glAttachShader(program, vs.shaderObject);
        }
        if (fs != null) {
            es2.glAttachShader(program, fs.shaderObject);
        }
        if (!gl.isGL2()) {
            for (int i = 0; i < FIXED_ATTRIBUTES.length; i++) {
                es2.glBindAttribLocation(program, i, FIXED_ATTRIBUTES[i]);
            }
        }
        es2.glLinkProgram(program);

        int[] values = new int[1];
        es2.glGetProgramiv(program, GL2ES2.GL_LINK_STATUS, values, 0);
        if (values[0] != GL.GL_TRUE) {
            throw new ShaderException("could not link shader program: " + ShaderUtil.getProgramInfoLog(es2, program));
        }
        return new Shader(es2, program);
    }

    public void begin() {
        gl.glUseProgram(program);
    }

    public void end() {
        gl.glUseProgram(0);
    }

    /**
     * @return the attribute location, or -1 if the program has no active attribute of that name
     */
    public int attributeIndex(String name) {
        return gl.glGetAttribLocation(program, name);
    }

    private int location(String name) {
        return gl.glGetUniformLocation(program, name);
    }

    /**
     * Uploads the elements row by row without GL transposition, so GLSL receives the transpose of
     * the given matrix. Callers pass M.transpose(), so shaders see M and write M * v.
     */
    public void setUniform(String name, Matrix44 matrix) {
        int l = location(name);
        if (l != -1) {
            float[] values = new float[16];
            matrix.transpose().toFloatBuffer(FloatBuffer.wrap(values));
            gl.glUniformMatrix4fv(l, 1, false, values, 0);
        }
    }

    public void setUniform(String name, Color color) {
        setUniform4f(name, (float) color.r, (float) color.g, (float) color.b, (float) color.a);
    }

    public void setUniform(String name, Vector2 v) {
        setUniform2f(name, (float) v.x, (float) v.y);
    }

    public void setUniform(String name, Vector2[] vs) {
        int l = location(name);
        if (l != -1) {
            float[] values = new float[vs.length * 2];
            for (int i = 0; i < vs.length; i++) {
                values[i * 2] = (float) vs[i].x;
                values[i * 2 + 1] = (float) vs[i].y;
            }
            gl.glUniform2fv(l, vs.length, values, 0);
        }
    }

    public void setUniform(String name, Vector4[] vs) {
        int l = location(name);
        if (l != -1) {
            float[] values = new float[vs.length * 4];
            for (int i = 0; i < vs.length; i++) {
                values[i * 4] = (float) vs[i].x;
                values[i * 4 + 1] = (float) vs[i].y;
                values[i * 4 + 2] = (float) vs[i].z;
                values[i * 4 + 3] = (float) vs[i].w;
            }
            gl.glUniform4fv(l, vs.length, values, 0);
        }
    }

    public void setUniform(String name, float[] values) {
        int l = location(name);
        if (l != -1) {
            gl.glUniform1fv(l, values.length, values, 0);
        }
    }

    public void setUniform(String name, boolean value) {
        setUniform1i(name, value ? 1 : 0);
    }

    public void setUniform1i(String name, int value) {
        int l = location(name);
        if (l != -1) {
            gl.glUniform1i(l, value);
        }
    }

    public void setUniform1f(String name, float value) {
        int l = location(name);
        if (l != -1) {
            gl.glUniform1f(l, value);
        }
    }

    public void setUniform2f(String name, float x, float y) {
        int l = location(name);
        if (l != -1) {
            gl.glUniform2f(l, x, y);
        }
    }

    public void setUniform4f(String name, float x, float y, float z, float w) {
        int l = location(name);
        if (l != -1) {
            gl.glUniform4f(l, x, y, z, w);
        }
    }
}
