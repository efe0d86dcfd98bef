/*
 * Unchecked exception for missing shader files, unreadable streams and failed compiles.
 */
package net.caltebex.rndr.shaders;

public class ShaderException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ShaderException(String message) {
        super(message);
    }
}
