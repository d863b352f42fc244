// Stand-in for GameAnalytics' GAState: whether the SDK is enabled and a session started (set by GameAnalytics).
package com.gameanalytics.sdk.state;

public class GAState {
    public static boolean enabled;
    public static boolean sessionStarted;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean sessionIsStarted() {
        return sessionStarted;
    }
}
