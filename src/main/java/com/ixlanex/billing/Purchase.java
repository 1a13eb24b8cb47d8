/*
 * Keeps the item type and the productId read from the purchase JSON. A missing productId gives an
 * empty string, and malformed JSON throws JSONException.
 */
package com.ixlanex.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app purchase.
 */
public final class Purchase {
    String itemType;
    String productId;

    public Purchase(final String itemType, final String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        this.productId = new JSONObject(jsonPurchaseInfo).optString("productId");
    }
}
