package com.ixlanex.billing;

/**
 * Thrown when text that should be Base64 is not.
 */
public final class VerificationException extends Exception {
    /**
     * Only a message is kept; no cause exception is attached.
     */
    public VerificationException(final String message) {
        super(message);
    }
}
