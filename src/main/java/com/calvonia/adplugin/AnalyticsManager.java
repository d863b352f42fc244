/*
 * Sends game events to GameAnalytics through one shared instance. setGameKeys must come before
 * initialize, which passes the stored key and secret to the SDK, and setBuild is a direct
 * pass-through to it. Purchase logging turns billing data into business events: the receipt JSON
 * and signature go with each one, along with a fixed "google_play" store tag. The other log
 * methods send progression or design events, and every design event carries the value 1.0.
 */
package com.calvonia.adplugin;

import android.app.Activity;
import android.util.Log;

import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;
import com.utils.InventoryItem;
import com.utils.SkuDetails;

import java.util.Map;
import java.util.TreeMap;

public class AnalyticsManager {

    private static AnalyticsManager instance = null;
    private Activity activity = null;
    private String gameKey;
    private String gameSecret;
        
    /**
     * Creates the instance on the first call and returns that same object after that.
     */
    public static AnalyticsManager getInstance() {
        if(instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }
    
    public void setGameKeys(String aKey, String aSecret) {
        gameKey = aKey;
        gameSecret = aSecret; 
    }

    public void setBuild(String aBuild) {
        GameAnalytics.configureBuild(aBuild); 
    }
    
    /**
     * gameKey and gameSecret are still null at this point unless setGameKeys has already been
     * called.
     */
    public void initialize(Activity aActivity) {
        activity = aActivity; 
        GameAnalytics.initializeWithGameKey(activity, gameKey, gameSecret);
    }
    
    /**
     * The currency and amount come from the ProductInfo that InAppPurchaseManager filled in from
     * its inventory query, so a product that was never queried reports "" and 0.
     */
    public void logChargeEvent(InventoryItem aPurchase, ProductInfo aInfo, String aType, String aWhere) {
        Log.d("InventoryInfo", "gameAnalyticsChargeSuccess error: " + aInfo.currency + ":" + aInfo.priceMicros);

        GameAnalytics.addBusinessEventWithCurrency(
                aInfo.currency,
                aInfo.priceMicros,
                aType,
                aPurchase.getSku(),
                aWhere,
                aPurchase.getOriginalJson(),
                "google_play",
                aPurchase.getSignature()
                );
    }

    public void logPurchaseEvent(InventoryItem aPurchase, SkuDetails aDetails) {    
        // Sends a design event before the business event, so one purchase produces two
        // GameAnalytics events.
        GameAnalytics.addDesignEventWithEventId("GameAnalyticsPayEvent", 1.0);
        GameAnalytics.addBusinessEventWithCurrency(
                aDetails.getPriceCurrencyCode(),
                aDetails.getPriceCents(),

                "item_type",
                aPurchase.getSku(),
                "where_buy",
                aPurchase.getOriginalJson(),
                "google_play",
                aPurchase.getSignature());
    }
      
    public void logProgressionStart(String aEvent) {     
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Start, aEvent);
    }
    
    public void logProgressionComplete(String aEvent) {
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Complete, aEvent);
    }

    public void logProgressionFail(String aEvent, String aReason) {
        GameAnalytics.addProgressionEventWithProgressionStatus(GAProgressionStatus.Fail, aEvent);
    }
    
    public void logDesignEvent(String aEventId) {
        GameAnalytics.addDesignEventWithEventId(aEventId, 1.0);
    }
    
    public void logIntEvent(String aEventId, int aValue) {
        
    }

    public void logCountEvent(String aEventId, int aValue) {
        
    }

    public void logKeyValueEvent(String aEventId, String aKey, String aValue) {
        Map<String,String> ev = new TreeMap<>();
        ev.put(aKey, aValue);
        // Key and value are joined into the event id with colons, e.g. ("level", "mode", "hard")
        // gives "level:mode:hard".
        GameAnalytics.addDesignEventWithEventId(aEventId + ":" + aKey + ":" + aValue, 1.0);
    }
    
    public void logTwoKeyValueEvents(final String aEventId, final String aKey1, final String aValue1, final String aKey2, final String aValue2) {
        Map<String,String> ev = new TreeMap<>();
        ev.put(aKey1, aValue1);
        ev.put(aKey2, aValue2);
        // Each pair goes out as its own design event, so one call records two events.
        GameAnalytics.addDesignEventWithEventId(aEventId + ":" + aKey1 + ":" + aValue1, 1.0);
        GameAnalytics.addDesignEventWithEventId(aEventId + ":" + aKey2 + ":" + aValue2, 1.0);
    }
}
