/*
 * Unit tests of the billing helpers: Security.verifyPurchase against a freshly generated RSA key
 * pair, SkuDetails parsing, and Inventory filtering by purchase type. DATA is signed with
 * SHA1withRSA, and the Base64 public key and signature are passed in. Changed data and an
 * undecodable or empty signature must then give false.
 */
package com.ixlanex.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String DATA = "{\"productId\":\"call_credit\",\"purchaseState\":0}";

    @Test
    public void onlyCorrectlySignedPurchaseDataIsVerified() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // NO_WRAP keeps the encoded key and signature on one line with no line breaks.
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(DATA.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(key, DATA, signature));
        // Changing purchaseState from 0 to 1 changes the signed bytes, so the same signature no
        // longer matches.
        assertFalse(Security.verifyPurchase(key, DATA.replace("0}", "1}"), signature));
        assertFalse(Security.verifyPurchase(key, DATA, "not base64!"));
        assertFalse(Security.verifyPurchase(key, DATA, ""));
    }

    /**
     * A bad signature only returns false, but a key that cannot be decoded throws
     * IllegalArgumentException instead.
     */
    @Test(expected = IllegalArgumentException.class)
    public void aKeyThatIsNotBase64Throws() {
        Security.verifyPurchase("not base64!", DATA, "c2lnbmF0dXJl");
    }

    @Test
    public void skuDetailsReadsItsFieldsAndRefusesBadJson() throws Exception {
        SkuDetails details = new SkuDetails("inapp", "{\"productId\":\"call_credit\",\"price\":\"$5\",\"title\":\"Call\"}");
        assertEquals("call_credit", details.productId);
        assertEquals("$5", details.price);
        // A field missing from the JSON reads as an empty string, not null.
        assertEquals("", details.description);
        try {
            new SkuDetails("inapp", "{not json");
            throw new AssertionError("bad JSON was accepted");
        } catch (JSONException expected) {
            // refused
        }
    }

    @Test
    public void inventoryListsTheProductIdsOfOneTypeOnly() throws Exception {
        Inventory inventory = new Inventory();
        // Purchases are keyed by product id; only the inapp entry is listed, and an unknown type
        // gives an empty list.
        inventory.purchases.put("call_credit", new Purchase("inapp", DATA));
        inventory.purchases.put("monthly", new Purchase("subs", "{\"productId\":\"monthly\"}"));
        assertEquals(List.of("call_credit"), inventory.getProductIdsForType("inapp"));
        assertEquals(List.of(), inventory.getProductIdsForType("none"));
    }
}
