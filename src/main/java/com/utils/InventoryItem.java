package com.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** One purchase as the billing service reports it: its JSON and the signature over that JSON. */
public class InventoryItem {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;
    private final String developerPayload;

    public InventoryItem(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        // Malformed JSON throws JSONException here, so no item exists without a parsed body.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        // The raw text is kept as given, because the signature covers that exact text rather than
        // a re-serialised form.
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // optString gives an empty string for a missing key, so the SKU, token and payload are
        // never null.
        this.sku = o.optString("productId");
        this.token = o.optString("purchaseToken");
        this.developerPayload = o.optString("developerPayload");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    // The purchase token that consuming the item names.
    String getToken() {
        return token;
    }
}
