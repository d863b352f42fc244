/*
 * Parses a JSON product description into fields that the getters read back. The constructor fills
 * every field in one pass; missing keys become empty strings or zero through optString and
 * optLong. A parse failure is rethrown unchanged through sneakyThrow.
 */
package com.utils;

import org.json.JSONObject;

public class SkuDetails {
    String itemType;
    String type;
    String price;
    String title;
    String description;
    String json;

    String productId;
    String priceCurrencyCode;
    int priceCents;

    public SkuDetails(String itemType, String jsonSkuDetails) {
        try {
            this.itemType = itemType;
            this.json = jsonSkuDetails;
            JSONObject o = new JSONObject(json);
            this.productId = o.optString("productId");
            this.type = o.optString("type");
            this.price = o.optString("price");
            this.title = o.optString("title");
            this.description = o.optString("description");
            this.priceCurrencyCode = o.optString("price_currency_code");
            // Micros divided by 10000 give hundredths of the currency unit: 990000 becomes 99, and
            // integer division drops any remainder.
            this.priceCents = (int) (o.optLong("price_amount_micros") / 10000);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public String getProductId() {
        return this.productId;
    }

    public String getPrice() {
        return this.price;
    }

    public String getPriceCurrencyCode() {
        return this.priceCurrencyCode;
    }

    public int getPriceCents() {
        return this.priceCents;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + this.json;
    }

    // Rethrows any throwable (including checked ones) without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
