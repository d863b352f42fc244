/*
 * Keeps the results of one inventory query in two maps: product details keyed by their product id
 * and purchases keyed by their SKU. The package-private adders fill them, a later entry with the
 * same key replaces the earlier one, and lookups of unknown SKUs return null.
 */
package com.utils;

import java.util.HashMap;
import java.util.Map;

/** What one inventory query found: owned purchases and product details, by SKU. */
public class Inventory {
    private final Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
    private final Map<String, InventoryItem> purchases = new HashMap<String, InventoryItem>();

    public SkuDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public InventoryItem getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addSkuDetails(SkuDetails skuDetails) {
        details.put(skuDetails.getProductId(), skuDetails);
    }

    void addPurchase(InventoryItem item) {
        purchases.put(item.getSku(), item);
    }
}
