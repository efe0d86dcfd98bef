/*
 * Caches compiled shader programs per vertex and fragment path pair, so repeated requests with
 * equal strings return the same Shader without recompiling. Paths starting with "/" load as
 * classpath resources, others from the file system; a null path passes a null stage to
 * Shader.createShader.
 */
package net.caltebex.rndr.shaders;

import java.util.HashMap;
import java.util.Map;

import javax.media.opengl.GL;

public class ShaderManager {
    static final Map<ShaderDescriptor, Shader> shaders = new HashMap<>();

    public static Shader shader(GL gl, String vertex, String fragment) {
        ShaderDescriptor descriptor = new ShaderDescriptor(vertex, fragment);
        Shader shader = shaders.get(descriptor);
        if (shader == null) {
            VertexShader vs = null;
            if (vertex != null) {
                // For example "/shaders/a.vert" is read from the classpath, while "shaders/a.vert"
                // is read as a file relative to the working directory.
                if (vertex.startsWith("/")) {
                    vs = VertexShader.load(gl, ShaderManager.class.getResourceAsStream(vertex));
                } else {
                    vs = VertexShader.loadFromFile(gl, vertex);
                }
            }

            FragmentShader fs = null;
            if (fragment != null) {
                if (fragment.startsWith("/")) {
                    fs = FragmentShader.load(gl, ShaderManager.class.getResourceAsStream(fragment));
                } else {
                    fs = FragmentShader.loadFromFile(gl, fragment);
                }
            }
            shader =  Shader.createShader(gl, vs, fs);
            // Stored only after both loads and program creation return, so a load that throws
            // caches nothing.
            shaders.put(descriptor, shader);
        }
        return shader;
    }
}
