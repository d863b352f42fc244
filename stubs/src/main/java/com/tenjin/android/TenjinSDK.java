// Stand-in for the Tenjin attribution SDK (an analytics server): one instance an API key, keeping what
// it is sent, in order.
package com.tenjin.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TenjinSDK {
    private static final Map<String, TenjinSDK> instances = new HashMap<>();
    // What was sent, in order, each as its kind ("event", "transaction") and arguments.
    public final List<List<Object>> sent = new ArrayList<>();

    /**
     * The context is ignored here; Tenjin reads device data through it.
     */
    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        TenjinSDK sdk = instances.get(apiKey);
        if (sdk == null) {
            sdk = new TenjinSDK();
            instances.put(apiKey, sdk);
        }
        return sdk;
    }

    public void eventWithName(String name) {
        keep("event", name);
    }

    public void eventWithNameAndValue(String name, int value) {
        keep("event", name, value);
    }

    public void transaction(String productName, String currencyCode, int quantity, double unitPrice,
            String purchaseData, String dataSignature) {
        keep("transaction", productName, currencyCode, quantity, unitPrice, purchaseData, dataSignature);
    }

    private synchronized void keep(Object... what) {
        sent.add(Arrays.asList(what));
    }
}
