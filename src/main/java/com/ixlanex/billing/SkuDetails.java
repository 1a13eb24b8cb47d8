/*
 * Parses one product's listing JSON, keeping the raw text for toString and copying five fields out
 * of it next to the item type the caller passes in.
 */
package com.ixlanex.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public final class SkuDetails {
    String itemType;
    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;

    public SkuDetails(final String itemType, final String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        final JSONObject o = new JSONObject(this.json);
        // optString returns an empty string for a missing key, so construction fails only when the
        // text is not a valid JSON object.
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    @Override
    public final String toString() {
        return "SkuDetails:" + json;
    }
}
