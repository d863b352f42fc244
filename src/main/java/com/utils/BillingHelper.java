/*
 * Wraps the Play Store billing service for an app. startSetup binds the service; after that,
 * queryInventoryAsync, consumeAsync and launchPurchaseFlow call it. handleActivityResult finishes
 * a purchase once the host activity forwards the purchase screen's result. Purchase data is
 * accepted only after verify checks its signature against the key given to the constructor, both
 * when listing owned items and after a purchase. Response codes become BillingResult objects
 * through result(), whose messages name the step that was attempted.
 */
package com.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Buys and lists one-time ("inapp") products through the Play Store's in-app billing service, API
 * version 3. Every purchase must carry a SHA1withRSA signature that verifies against the app's licence
 * key. Listeners are called on the main looper.
 */
public class BillingHelper {
    /** The purchase's signature does not verify against the licence key. */
    public static final int VERIFICATION_FAILED = -1003;

    private static final String TAG = "BillingHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Indexed by response code, so MESSAGES[7] is the text result() gives code 7; codes outside
     * 0-8 get "Unknown response".
     */
    private static final String[] MESSAGES = {"OK", "User canceled", "Service unavailable",
            "Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
            "Item not owned"};

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(InventoryItem purchase, BillingResult result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, InventoryItem purchase);
    }

    private final Context context;
    private final String publicKey;
    /**
     * Results from the worker threads and the purchase methods are posted here, so those listeners
     * never run inside launchPurchaseFlow or handleActivityResult themselves.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug;
    /**
     * Set when the service connects and cleared when it disconnects; the query, consume and
     * purchase methods call it directly, so they belong after a successful setup.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * purchaseRequestCode and purchaseListener describe the one purchase screen in progress; the
     * listener is non-null only while a result is awaited.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    /** base64PublicKey: the app's licence key, a base64 X.509-encoded RSA public key. */
    public BillingHelper(Context context, String base64PublicKey) {
        // The application context outlives any activity, so the helper can be kept across
        // activities.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /** Binds the Play Store's billing service and asks whether it sells in-app products. */
    public void startSetup(final SetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // bindService needs an explicit intent, so the Play Store package is named.
        intent.setPackage("com.android.vending");
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                logd("Billing service connected.");
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A failed call is reported as code 6, which result() labels Error.
                    response = 6;
                }
                listener.onSetupFinished(result(response, "Setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logd("Billing service disconnected.");
                service = null;
            }
        };
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        // The check short-circuits, so bindService is not tried when no service matches the
        // intent; a failed bind also ends here. Either way setup fails with code 3, posted so the
        // listener still runs later.
        if (services == null || services.isEmpty() || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
                }
            });
        }
    }

    /** Lists owned purchases and, if asked, the details of skus, off the main thread. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
            final QueryInventoryFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result;
                try {
                    result = queryPurchases(inventory);
                    // Product details are fetched only after owned purchases were listed
                    // successfully; a failure keeps the first error.
                    if (result.isSuccess() && querySkuDetails) {
                        result = querySkuDetails(inventory, skus);
                    }
                } catch (RemoteException e) {
                    result = new BillingResult(6, "Remote exception while querying inventory.");
                } catch (JSONException e) {
                    result = new BillingResult(6, "Unreadable JSON while querying inventory.");
                }
                final BillingResult done = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The inventory is delivered even after a failure and may hold what was
                        // read before it.
                        listener.onQueryInventoryFinished(done, inventory);
                    }
                });
            }
        }).start();
    }

    /** Consumes a purchase, off the main thread, so that it can be bought again. */
    public void consumeAsync(final InventoryItem purchase, final ConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BillingResult result;
                try {
                    // The purchase's token names it to the service; the response code comes
                    // straight back.
                    int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                    result = result(response, "Consuming " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new BillingResult(6, "Remote exception while consuming " + purchase.getSku());
                }
                final BillingResult done = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, done);
                    }
                });
            }
        }).start();
    }

    /** Asks for a buy intent for sku and starts it for result; a refusal is reported at once. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
            String developerPayload) {
        try {
            Bundle answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP,
                    developerPayload);
            // A missing response code reads as 0 through code().
            int response = code(answer.get(IInAppBillingService.RESPONSE_CODE));
            // queryPurchases keeps only verified purchases, so when getPurchase returns one for
            // the sku the listener gets code 7 with it; otherwise it gets VERIFICATION_FAILED and
            // null.
            if (response == 7) {
                // Already owned: it counts only with its purchase, which must verify too.
                Inventory owned = new Inventory();
                queryPurchases(owned);
                InventoryItem purchase = owned.getPurchase(sku);
                finishPurchase(listener, purchase != null ? result(7, "Buying " + sku)
                        : new BillingResult(VERIFICATION_FAILED, "No verified purchase of owned " + sku), purchase);
                return;
            }
            if (response != 0) {
                finishPurchase(listener, result(response, "Buying " + sku), null);
                return;
            }
            PendingIntent buyIntent = answer.getParcelable(IInAppBillingService.BUY_INTENT);
            logd("Launching the purchase screen for " + sku);
            // Remembered for handleActivityResult, which answers only a result with this request
            // code.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The host activity's onActivityResult must pass the result on to
            // handleActivityResult; nothing else completes the purchase.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            finishPurchase(listener, new BillingResult(6, "Remote exception while buying " + sku), null);
        } catch (JSONException e) {
            finishPurchase(listener, new BillingResult(6, "Unreadable purchase data for " + sku), null);
        } catch (IntentSender.SendIntentException e) {
            // The screen never opened, so no result will arrive; the pending listener is dropped
            // before reporting.
            purchaseListener = null;
            finishPurchase(listener, new BillingResult(6, "Could not start the purchase screen for " + sku), null);
        }
    }

    /** Takes the purchase screen's result: the purchase data and its signature, which must verify. */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code are ignored, and so is a second result once the first
        // has been handled.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before reporting, so each purchase is reported at most once.
        purchaseListener = null;
        Bundle extras = data == null ? null : data.getExtras();
        int response = code(extras == null ? null : extras.get(IInAppBillingService.RESPONSE_CODE));
        String json = extras == null ? null : extras.getString(IInAppBillingService.INAPP_PURCHASE_DATA);
        String signature = extras == null ? null : extras.getString(IInAppBillingService.INAPP_DATA_SIGNATURE);
        InventoryItem purchase = null;
        BillingResult result;
        // Cancel wins over any response code and reports code 1, User canceled.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = result(1, "Purchase");
        } else if (resultCode != Activity.RESULT_OK || response != 0) {
            // A non-OK result whose response says 0 is reported as code 6, since 0 would read as
            // success; otherwise the service's own code is kept.
            result = result(response == 0 ? 6 : response, "Purchase");
        } else if (json == null) {
            result = new BillingResult(6, "Purchase screen returned no purchase data.");
        } else {
            try {
                // The item is built before verification, so a failed check still passes it to the
                // listener with VERIFICATION_FAILED.
                purchase = new InventoryItem(ITEM_TYPE_INAPP, json, signature);
                result = verify(json, signature) ? new BillingResult(0, "Purchase successful.")
                        : new BillingResult(VERIFICATION_FAILED, "Signature verification failed for " + purchase.getSku());
            } catch (JSONException e) {
                result = new BillingResult(6, "Unreadable purchase data.");
            }
        }
        finishPurchase(listener, result, purchase);
    }

    // Lists owned purchases page by page; one whose signature does not verify is left out.
    private BillingResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        String continuation = null;
        // Each page may carry a continuation token; the loop asks again with it until the token is
        // null or empty.
        do {
            Bundle answer = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuation);
            int response = code(answer.get(IInAppBillingService.RESPONSE_CODE));
            if (response != 0) {
                return result(response, "Listing owned items");
            }
            ArrayList<String> data = answer.getStringArrayList(IInAppBillingService.INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatures = answer.getStringArrayList(IInAppBillingService.INAPP_DATA_SIGNATURE_LIST);
            // The two lists are parallel: entry i of the signature list signs entry i of the data
            // list.
            for (int i = 0; i < data.size(); i++) {
                if (verify(data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new InventoryItem(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                } else {
                    Log.w(TAG, "Owned item refused, signature does not verify: " + data.get(i));
                }
            }
            continuation = answer.getString(IInAppBillingService.INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continuation));
        return new BillingResult(0, "Inventory refresh successful.");
    }

    // Fetches product details, at most 20 SKUs a call as the service allows.
    private BillingResult querySkuDetails(Inventory inventory, List<String> skus) throws RemoteException {
        // Example: 45 skus go in three calls of 20, 20 and 5.
        for (int i = 0; i < skus.size(); i += 20) {
            Bundle query = new Bundle();
            query.putStringArrayList(IInAppBillingService.ITEM_ID_LIST,
                    new ArrayList<String>(skus.subList(i, Math.min(i + 20, skus.size()))));
            Bundle answer = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = code(answer.get(IInAppBillingService.RESPONSE_CODE));
            if (response != 0) {
                return result(response, "Fetching product details");
            }
            for (String json : answer.getStringArrayList(IInAppBillingService.DETAILS_LIST)) {
                inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
            }
        }
        return new BillingResult(0, "Inventory refresh successful.");
    }

    // True when signature is the base64 SHA1withRSA signature of data under the licence key.
    private boolean verify(String data, String signature) {
        // A missing key or signature fails at once, before any decoding.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            Log.w(TAG, "Purchase refused: no licence key or no signature.");
            return false;
        }
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            // The signature covers the UTF-8 bytes of the purchase JSON as received.
            check.update(data.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A bad key, bad base64 or any other failure refuses the purchase instead of throwing.
            Log.w(TAG, "Purchase refused: signature check failed: " + e);
            return false;
        }
    }

    private void finishPurchase(final PurchaseFinishedListener listener, final BillingResult result,
            final InventoryItem purchase) {
        logd("Purchase finished: " + result.getResponse() + " " + result.getMessage());
        // Posted even when called on the main thread, so the listener runs after the caller
        // returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(result, purchase);
            }
        });
    }

    private void logd(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    // A result for an API response code, its message naming what was done.
    private static BillingResult result(int response, String what) {
        // Example: result(7, "Buying gem") gives "Buying gem: Item already owned (7)", while a
        // negative code gives Unknown response.
        String meaning = response >= 0 && response < MESSAGES.length ? MESSAGES[response] : "Unknown response";
        return new BillingResult(response, what + ": " + meaning + " (" + response + ")");
    }

    // The response code a Bundle or Intent carries (an Integer or a Long); none means OK.
    private static int code(Object value) {
        // A Long 7 from an Intent gives 7; null or any non-number gives 0, which counts as OK.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
