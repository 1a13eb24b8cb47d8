package com.ixlanex.billing;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies purchase data signatures on the device.
 */
public final class Security {
    private static PublicKey parsePublicKey(final String encodedPublicKey) {
        try {
            // Key text that is not valid Base64 surfaces as IllegalArgumentException rather than a
            // false result.
            byte[] decodedKey = Base64Decoder.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (final NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (final InvalidKeySpecException e) {
            // A malformed key throws out of verifyPurchase instead of returning false, so callers
            // must expect an exception.
            throw new IllegalArgumentException(e);
        } catch (final VerificationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static boolean verifyPurchase(final String base64PublicKey, final String signedData,
            final String signature) {
        // Any empty input fails verification before key parsing, so a blank key never reaches
        // parsePublicKey.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
                || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = parsePublicKey(base64PublicKey);
        return verifySignature(key, signedData, signature);
    }

    /**
     * Verifies that the signature matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey
     *            public key to verify with
     * @param signedData
     *            signed data
     * @param signature
     *            Base64-encoded signature
     * @return true if the data and signature match
     */
    private static boolean verifySignature(final PublicKey publicKey, final String signedData,
            final String signature) {
        try {
            // The algorithm must match the one the data was signed with, or every check returns
            // false.
            final Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes() uses the platform default charset; the bytes must equal those that were
            // signed.
            sig.update(signedData.getBytes());
            // A signature that is not valid Base64 throws VerificationException, which is caught
            // below and reported as false.
            if (!sig.verify(Base64Decoder.decode(signature))) {
                return false;
            }
            return true;
        } catch (final NoSuchAlgorithmException e) {
            // treated as a failed verification
        } catch (final InvalidKeyException e) {
            // treated as a failed verification
        } catch (final SignatureException e) {
            // treated as a failed verification
        } catch (final VerificationException e) {
            // treated as a failed verification
        }
        // Reached only when an exception was caught; every failure path means "not verified".
        return false;
    }
}
