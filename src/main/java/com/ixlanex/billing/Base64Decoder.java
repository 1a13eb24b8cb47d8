/*
 * Turns Base64 text into bytes. Android's IllegalArgumentException for malformed input is rethrown
 * as the checked VerificationException, keeping its message.
 */
package com.ixlanex.billing;

import android.util.Base64;

/**
 * Decodes Base64 text for Security.
 */
final class Base64Decoder {
    private Base64Decoder() {
    }

    static byte[] decode(final String text) throws VerificationException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (final IllegalArgumentException e) {
            throw new VerificationException("not Base64: " + e.getMessage());
        }
    }
}
