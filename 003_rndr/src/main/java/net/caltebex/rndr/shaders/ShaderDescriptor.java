/*
 * Cache key pairing a vertex and a fragment shader path, either of which may be null; equality and
 * hashing compare both strings by value.
 */
package net.caltebex.rndr.shaders;

public class ShaderDescriptor {
    public ShaderDescriptor(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public final String vertexShader;
    public final String fragmentShader;

    @Override
    public int hashCode() {
        String vh = vertexShader != null ? vertexShader : "";
        String fh = fragmentShader != null ? fragmentShader : "";
        // Nulls count as empty strings; for example ("/a.vert", null) hashes the text "/a.vert|".
        return (vh + "|" + fh).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        ShaderDescriptor descriptor = (ShaderDescriptor) obj;
        if (descriptor != null) {
            boolean eq = true;
            // Fields compare by value when both are set; otherwise equality holds only when both
            // are null.
            if (descriptor.vertexShader != null && vertexShader != null) {
                eq &= descriptor.vertexShader.equals(vertexShader);
            } else {
                eq &= descriptor.vertexShader == vertexShader;
            }
            if (descriptor.fragmentShader != null && fragmentShader != null) {
                eq &= descriptor.fragmentShader.equals(fragmentShader);
            } else {
                eq &= descriptor.fragmentShader == fragmentShader;
            }
            return eq;
        }
        return false;
    }
}
