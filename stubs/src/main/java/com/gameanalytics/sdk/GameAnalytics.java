// Stand-in for the GameAnalytics SDK (an analytics server): keeps the events it is sent, in order, once
// initialised with a game key and secret; before that it drops (logs) them.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import com.gameanalytics.sdk.state.GAState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameAnalytics {
    // The events kept, in order, each as its kind ("business", "design", "progression") and arguments.
    public static final List<List<Object>> events = new ArrayList<>();

    public static void configureBuild(String build) {
        Log.d("GameAnalytics", "build " + build);
    }

    // Enables the SDK and starts a session when key and secret are given; disables it otherwise.
    public static void initializeWithGameKey(Activity activity, String gameKey, String gameSecret) {
        GAState.enabled = gameKey != null && !gameKey.isEmpty() && gameSecret != null && !gameSecret.isEmpty();
        GAState.sessionStarted = GAState.enabled;
        if (!GAState.enabled) {
            Log.w("GameAnalytics", "not initialised: game key or secret missing");
        }
    }

    public static void startSession() {
        if (GAState.enabled) {
            GAState.sessionStarted = true;
        } else {
            Log.w("GameAnalytics", "startSession dropped: not initialised");
        }
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
            String cartType, String receipt, String store, String signature) {
        keep("business", currency, amount, itemType, itemId, cartType, receipt, store, signature);
    }

    public static void addDesignEventWithEventId(String eventId, double value) {
        keep("design", eventId, value);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression) {
        keep("progression", status, progression);
    }

    /**
     * Only the enabled flag is checked; GameAnalytics also validates each event's fields and drops
     * invalid ones.
     */
    private static void keep(Object... event) {
        if (GAState.enabled) {
            events.add(Arrays.asList(event));
        } else {
            Log.w("GameAnalytics", "event dropped, not initialised: " + Arrays.toString(event));
        }
    }
}
