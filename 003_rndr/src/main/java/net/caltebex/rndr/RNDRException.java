/*
 * Unchecked exception thrown by rndr code, built either from a message or from a wrapped cause.
 */
package net.caltebex.rndr;

/**
 * Unchecked exception for rndr failures.
 */
public class RNDRException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public RNDRException(String message) {
        super(message);
    }

    public RNDRException(Throwable cause) {
        super(cause);
    }
}
