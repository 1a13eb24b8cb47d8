package com.ixlanex.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchases.
 */
public final class Inventory {
    /**
     * Both maps are keyed by product id; a later entry with the same id replaces the earlier one.
     */
    Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    /**
     * Returns purchase information for a given product, or null if there is no purchase.
     */
    public final Purchase getPurchase(final String sku) {
        return purchases.get(sku);
    }

    /**
     * Returns the product ids of all purchases of the given item type.
     */
    final List<String> getProductIdsForType(final String itemType) {
        final List<String> skuList = new ArrayList<String>();

        // Only purchases are scanned, so a type with details but no purchase yields an empty list,
        // never null.
        for (final Purchase purchase : purchases.values()) {
            // Each stored purchase must have a non-null itemType, or this call throws.
            if (purchase.itemType.equals(itemType)) {
                skuList.add(purchase.productId);
            }
        }

        return skuList;
    }
}
