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
    
    public void initialize(Activity aActivity) {
        activity = aActivity; 
        GameAnalytics.initializeWithGameKey(activity, gameKey, gameSecret);
    }
    
    public void logChargeEvent(InventoryItem aInventory, ProductInfo aInfo, String aType, String aWhere) {
        Log.d("InventoryInfo", "gameAnalyticsChargeSuccess error: " + aInfo.currency + ":" + aInfo.priceMicros);

        GameAnalytics.addBusinessEventWithCurrency(
                aInfo.currency,
                aInfo.priceMicros,
                aType,
                aInventory.getSku(),
                aWhere,
                aInventory.getOriginalJson(),
                "google_play",
                aInventory.getSignature()
                );
    }

    public void logPurchaseEvent(InventoryItem aInventory, SkuDetails aDetails) {    
        GameAnalytics.addDesignEventWithEventId("GameAnalyticsPayEvent", 1.0);
        GameAnalytics.addBusinessEventWithCurrency(
                aDetails.getPriceCurrencyCode(),
                aDetails.getPriceCents(),

                "item_type",
                aInventory.getSku(),
                "where_buy",
                aInventory.getOriginalJson(),
                "google_play",
                aInventory.getSignature());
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
        GameAnalytics.addDesignEventWithEventId(aEventId + ":" + aKey + ":" + aValue, 1.0);
    }
    
    public void logTwoKeyValueEvents(final String aEventId, final String roleId, final String roleName, final String playerName, final String serverId) {
        Map<String,String> ev = new TreeMap<>();
        ev.put(roleId, roleName);
        ev.put(playerName, serverId);
        GameAnalytics.addDesignEventWithEventId(aEventId + ":" + roleId + ":" + roleName, 1.0);
        GameAnalytics.addDesignEventWithEventId(aEventId + ":" + playerName + ":" + serverId, 1.0);
    }
}
