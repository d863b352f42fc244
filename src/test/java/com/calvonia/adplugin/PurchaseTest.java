/*
 * Checks the plug-in's billing calls against BillingServiceStandIn, reading results from the Unity
 * callbacks recorded in calls. A purchase that gets a buy intent opens the store's screen as an
 * intent sender request on the activity. The test then feeds the screen's result back through
 * onIAPActivityResult, as the host activity would. A refusal shows as one onPurchaseIDListener
 * line of the REFUSED form. Price lookups are awaited rather than only idled, and the test without
 * a billing service sleeps before idling, so these answers are not assumed to arrive within one
 * idle.
 */
package com.calvonia.adplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;

import java.util.Arrays;
import java.util.Collections;

/** Job 11: product prices, purchases and the purchase check, against the Play Store billing stand-in. */
public class PurchaseTest extends PluginTestBase {
    /**
     * %s is the sku; a refusal carries false and INVALID in the three other fields.
     */
    private static final String REFUSED = "onPurchaseIDListener(%s, false, INVALID, INVALID, INVALID)";

    @Test
    public void getAllProductsInfoReportsListedPriceAndInvalidForUnlisted() throws Exception {
        billing.addProduct("coins", "$0.99", 990000, "USD");
        start();
        AdPlugIn.getAllProductsInfo(new String[] {"coins", "ghost"}, 2);
        // Waits for both answers; containsAll leaves their order unchecked. The listed sku keeps
        // an empty second field, while the unknown one comes back as INVALID in place of its sku.
        assertTrue(await(() -> calls.size() == 2));
        assertTrue(calls.containsAll(Arrays.asList("onGetProductPriceListener(coins, , $0.99, true)",
                "onGetProductPriceListener(INVALID, INVALID, INVALID, false)")));
    }

    @Test
    public void purchaseRefusedByStoreOrCanceledReportsFailure() {
        start();
        AdPlugIn.purchase("coins", 1); // the stand-in answers "user canceled"
        idle();
        assertEquals(Collections.singletonList(String.format(REFUSED, "coins")), calls);

        billing.addProduct("gem", "$1.99", 1990000, "USD");
        billing.setSelling(true);
        AdPlugIn.purchase("gem", 1);
        assertTrue(shadowOf(activity).getLastIntentSenderRequest() != null);
        // 10001 is the request code the purchase screen is started with (asserted in the last
        // test); a canceled result with no data becomes a refusal.
        AdPlugIn.onIAPActivityResult(10001, Activity.RESULT_CANCELED, null);
        idle();
        // Index 1, since index 0 holds the earlier coins refusal.
        assertEquals(String.format(REFUSED, "gem"), calls.get(1));
    }

    @Test
    public void withoutBillingServiceNothingIsListedOrBought() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"));
        billing.addProduct("coins", "$0.99", 990000, "USD");
        billing.setSelling(true);
        start();
        AdPlugIn.getAllProductsInfo(new String[] {"coins"}, 1);
        AdPlugIn.purchase("coins", 1);
        // Gives work off the main looper time to post before idle; calls must then hold only the
        // purchase refusal, so the price request answered nothing.
        Thread.sleep(100);
        idle();
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(Collections.singletonList(String.format(REFUSED, "coins")), calls);
    }

    @Test
    public void unsignedSaleIsRefusedAndNeverGrantedAsOwnedNonConsumable() throws Exception {
        billing.addProduct("gem", "$1.99", 1990000, "USD");
        billing.addProduct("gem2", "$2.99", 2990000, "USD");
        billing.setSelling(true);
        start();
        // gem is declared non-consumable.
        AdPlugIn.declareNoneConsumableProducts(new String[] {"gem"}, 1);
        AdPlugIn.purchase("gem", 1);
        IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(10001, screen.requestCode);
        Intent sale = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("", sale.getStringExtra("INAPP_DATA_SIGNATURE"));

        AdPlugIn.purchase("gem2", 1); // refused while the purchase screen is open
        assertSame(screen, shadowOf(activity).getLastIntentSenderRequest());
        AdPlugIn.onIAPActivityResult(9002, Activity.RESULT_OK, sale); // not the purchase's request code
        idle();
        // Only gem2's refusal: the result with the wrong request code leaves gem's purchase open,
        // with no callback.
        assertEquals(Collections.singletonList(String.format(REFUSED, "gem2")), calls);

        AdPlugIn.onIAPActivityResult(10001, Activity.RESULT_OK, sale);
        idle();
        String refused = calls.get(1);
        // The gem refusal carries the purchase JSON, starting at "{", and ends with an empty
        // signature field; the line itself is the failure message.
        assertTrue(refused, refused.startsWith("onPurchaseIDListener(gem, false, INVALID, {") && refused.endsWith(", )"));

        // The store now lists gem as owned, unsigned: neither the listing nor buying again grants it.
        AdPlugIn.getAllProductsInfo(new String[] {"gem"}, 1);
        assertTrue(awaitCall("onGetProductPriceListener(gem, , $1.99, true)"));
        AdPlugIn.purchase("gem", 1);
        idle();
        assertEquals(String.format(REFUSED, "gem"), calls.get(3));
        // Four callbacks in all: gem2's refusal, gem's refusal, the price line and this refusal,
        // so nothing granted gem.
        assertEquals(4, calls.size());
    }
}
