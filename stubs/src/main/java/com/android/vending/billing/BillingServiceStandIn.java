// Stand-in for the Play Store's in-app billing service (API version 3), in process and unpaid: it sells
// only after setSelling(true), and as it holds no signing key its sales carry an empty signature.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, String> catalogue = new LinkedHashMap<String, String>(); // sku -> details JSON
    private final Map<String, String> owned = new LinkedHashMap<String, String>();     // sku -> purchase JSON
    private final Map<String, String> tokens = new HashMap<String, String>();          // purchase token -> sku
    private boolean selling;
    private int orders;

    public BillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** Adds a product to the catalogue (empty until a test adds one). */
    public synchronized void addProduct(String sku, String price, long priceMicros, String currencyCode) {
        catalogue.put(sku, json("productId", sku, "type", "inapp", "price", price,
                "price_amount_micros", priceMicros, "price_currency_code", currencyCode));
    }

    /** Lets buy requests go through; until then each is answered 1 (user canceled). */
    public synchronized void setSelling(boolean selling) {
        this.selling = selling;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList(ITEM_ID_LIST)) {
            if (catalogue.containsKey(sku)) {
                details.add(catalogue.get(sku));
            }
        }
        Bundle answer = answer(0);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!selling) {
            return answer(1);
        }
        if (!catalogue.containsKey(sku)) {
            return answer(4);
        }
        if (owned.containsKey(sku)) {
            return answer(7);
        }
        orders++;
        String token = "standin-token-" + orders;
        String data = json("orderId", "standin-order-" + orders, "packageName", packageName, "productId", sku,
                "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                "developerPayload", developerPayload, "purchaseToken", token);
        // Unlike the Play Store, which records a purchase only when the user completes it on the
        // purchase screen, this marks the sku owned as soon as the buy intent is handed out, even
        // if that screen is then canceled.
        owned.put(sku, data);
        tokens.put(token, sku);
        // What the Play Store's purchase screen hands back when the sale completes; nothing signs it.
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra(RESPONSE_CODE, 0).putExtra(INAPP_PURCHASE_DATA, data).putExtra(INAPP_DATA_SIGNATURE, "");
        Bundle answer = answer(0);
        answer.putParcelable(BUY_INTENT, PendingIntent.getActivity(context, orders, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /**
     * Both type and continuationToken are ignored, and every owned item comes back in one answer
     * without INAPP_CONTINUATION_TOKEN, whereas the Play Store can split a long list into pages.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < owned.size(); i++) {
            signatures.add("");
        }
        Bundle answer = answer(0);
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<String>(owned.values()));
        answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String sku = tokens.remove(purchaseToken);
        if (sku == null) {
            return 8;
        }
        owned.remove(sku);
        return 0;
    }

    private static Bundle answer(int response) {
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, response);
        return answer;
    }

    // Builds a JSON object string from key, value pairs.
    private static String json(Object... pairs) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
