package net.caltebex.rndr.shaders;

import javax.media.opengl.GL2GL3;
import javax.media.opengl.GL3;

/**
 * A handle for binding UBOs to a shader
 *
 */
public class BlockBinding {
    /**
     * internal name-count
     */
    private static int nextName = 0;

    /**
     * internal name of the block binding
     */
    final int name;
    final GL2GL3 gl23;

    /**
     * Binding points come from one static counter shared by every instance and context, and they
     * are never reused. For example, the third call gets point 2.
     */
    static BlockBinding create(GL2GL3 gl23, UBO ubo) {
        gl23.glBindBufferBase(GL3.GL_UNIFORM_BUFFER, nextName, ubo.ubo);
        BlockBinding blockBinding = new BlockBinding(gl23, nextName);
        nextName++;
        return blockBinding;
    }

    /**
     * obtain block binding name (i.e. number)
     *
     */
    public int name() {
        return name;
    }

    BlockBinding(GL2GL3 gl23, int name) {
        this.name = name;
        this.gl23 = gl23;
    }

    /**
     * bind ubo to this BlockBinding
     */
    public BlockBinding bindUBO(UBO ubo) {
        // Attaches another UBO to the same binding point. Shaders already tied to this point then
        // read that buffer.
        gl23.glBindBufferBase(GL3.GL_UNIFORM_BUFFER, name, ubo.ubo);
        return this;
    }
}
