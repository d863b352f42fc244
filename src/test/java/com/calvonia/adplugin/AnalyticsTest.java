/*
 * Checks that AdPlugIn forwards events to GameAnalytics, Tenjin and Mixpanel by reading what those
 * SDK classes record, such as GameAnalytics.events and the Tenjin instance's sent list. It also
 * checks that the on/off switches stop the forwarding. Each test calls start() first, and most
 * clear the recorded list before the calls under test so that only those calls are compared.
 */
package com.calvonia.adplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;
import com.gameanalytics.sdk.state.GAState;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.tenjin.android.TenjinSDK;
import com.utils.InventoryItem;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class AnalyticsTest extends PluginTestBase {
    /**
     * Mission calls become progression events with Start, Complete and Fail, and the fail reason
     * is not part of the recorded event. A plain event becomes a design event of value 1.0,
     * EventData joins its three strings with colons, and EventData_2 sends two design events,
     * e:a:b and e:c:d.
     */
    @Test
    public void gameAnalyticsSendsProgressionAndDesignEvents() {
        start();
        GameAnalytics.events.clear();
        AdPlugIn.gameAnalyticsMissionBegin("m1");
        AdPlugIn.gameAnalyticsMissionComplete("m1");
        AdPlugIn.gameAnalyticsMissionFailed("m2", "boss");
        AdPlugIn.gameAnalyticsEvent("e");
        AdPlugIn.gameAnalyticsEventData("e", "k", "v");
        AdPlugIn.gameAnalyticsEventData_2("e", "a", "b", "c", "d");
        assertEquals(asList(asList("progression", GAProgressionStatus.Start, "m1"),
                asList("progression", GAProgressionStatus.Complete, "m1"),
                asList("progression", GAProgressionStatus.Fail, "m2"), asList("design", "e", 1.0),
                asList("design", "e:k:v", 1.0), asList("design", "e:a:b", 1.0), asList("design", "e:c:d", 1.0)),
                GameAnalytics.events);
    }

    /**
     * The business event takes the currency and priceMicros from the product in
     * InAppPurchaseManager's products map and the purchase JSON and signature from its purchases
     * map, both looked up by SKU. The order, SKU, receipt and the literal google_play are placed
     * between those values.
     */
    @Test
    public void gameAnalyticsChargeSendsBusinessEventForKnownPurchase() throws Exception {
        start();
        GameAnalytics.events.clear();
        AdPlugIn.gameAnalyticsChargeSuccess("gems", "order", "receipt"); // nothing bought: nothing sent
        assertTrue(GameAnalytics.events.isEmpty());
        // What a verified sale of "gems" leaves behind.
        ProductInfo product = new ProductInfo();
        product.currency = "EUR";
        product.priceMicros = 199;
        InAppPurchaseManager.getInstance().products.put("gems", product);
        String json = "{\"productId\":\"gems\"}";
        // InventoryItem reads productId from this JSON, so the stored purchase's SKU is gems.
        InAppPurchaseManager.getInstance().purchases.put("gems", new InventoryItem("inapp", json, "sig"));
        AdPlugIn.gameAnalyticsChargeSuccess("gems", "order", "receipt");
        assertEquals(asList(asList("business", "EUR", 199, "order", "gems", "receipt", json, "google_play", "sig")),
                GameAnalytics.events);
    }

    /**
     * onAdpluginResume starts the GameAnalytics session when it is not running. After
     * setIsUseGameAnalytics(false), resume leaves the session stopped and mission and design calls
     * record nothing.
     */
    @Test
    public void resumeStartsSessionAndSwitchOffDropsEverything() {
        start();
        GAState.sessionStarted = false; // the SDK ended the session in the background
        AdPlugIn.onAdpluginResume();
        assertTrue(GAState.sessionIsStarted());
        AdPlugIn.setIsUseGameAnalytics(false);
        GAState.sessionStarted = false;
        GameAnalytics.events.clear();
        AdPlugIn.onAdpluginResume();
        AdPlugIn.gameAnalyticsMissionBegin("m1");
        AdPlugIn.gameAnalyticsEvent("e");
        AdPlugIn.gameAnalyticsEventData("e", "k", "v");
        assertFalse(GAState.sessionIsStarted());
        // The message prints any events that were recorded anyway.
        assertTrue(GameAnalytics.events.toString(), GameAnalytics.events.isEmpty());
    }

    /**
     * Events go to the instance TenjinSDK.getInstance returns for TENJIN_API_KEY, a value event
     * adding its number. After setIsUseTenjin(false), the off event is not sent.
     */
    @Test
    public void tenjinEventsSentInOrderUnlessSwitchedOff() {
        start();
        List<List<Object>> sent = TenjinSDK.getInstance(activity, AdPlugIn.TENJIN_API_KEY).sent;
        sent.clear();
        AdPlugIn.tenjinEvent("open");
        AdPlugIn.tenjinEventWithValue("level", 5);
        AdPlugIn.setIsUseTenjin(false);
        AdPlugIn.tenjinEvent("off");
        assertEquals(asList(asList("event", "open"), asList("event", "level", 5)), sent);
    }

    /**
     * registerSuperProperty sets the value, while registerSuperPropertyOnce keeps an existing one
     * (level stays 1) and only adds keys that are new. The event and flush calls are only checked
     * not to throw.
     */
    @Test
    public void mixpanelSuperPropertiesAndEvents() throws Exception {
        start();
        AdPlugIn.mixPanelRegisterSuperProperty("level", "1");
        AdPlugIn.mixPanelRegisterSuperPropertyOnce("level", "2");
        AdPlugIn.mixPanelRegisterSuperPropertyOnce("source", "ad");
        JSONObject props = MixpanelAPI.getInstance(activity, "mixpanel-token").getSuperProperties();
        assertEquals("1", props.getString("level"));
        assertEquals("ad", props.getString("source"));
        AdPlugIn.mixPanelEvent("opened");
        AdPlugIn.flushMixpanel();
    }

    /**
     * Integer and String defaults are returned until values under the same keys appear in the
     * mixpanel_ABTest shared preferences, and from then on those stored values win. A double
     * default is dropped, and unknown keys give 0 or the empty string.
     */
    @Test
    public void mixpanelABDefaultsThenCachedValues() {
        start();
        AdPlugIn.addMixpanelABTestDefaultValues("lives", 3);
        AdPlugIn.addMixpanelABTestDefaultValues("title", "Hi");
        AdPlugIn.addMixpanelABTestDefaultValues("ratio", 0.5); // unsupported type: not kept
        assertEquals(3, AdPlugIn.getMixpanelCfgLong("lives"));
        assertEquals("Hi", AdPlugIn.getMixpanelCfgString("title"));
        assertEquals(0, AdPlugIn.getMixpanelCfgLong("ratio"));
        assertEquals("", AdPlugIn.getMixpanelCfgString("none"));
        // commit writes synchronously, so the very next reads already see the stored values.
        activity.getSharedPreferences("mixpanel_ABTest", 0).edit().putLong("lives", 7).putString("title", "Cached")
                .commit();
        assertEquals(7, AdPlugIn.getMixpanelCfgLong("lives"));
        assertEquals("Cached", AdPlugIn.getMixpanelCfgString("title"));
    }
}
