// Stand-in for GameSparks' Android platform: initialise connects to the game's server simulated in
// process for the API key (GSRequestBuilder); before that, gs() answers every request with errors.
package com.gamesparks.sdk.android;

import android.content.Context;
import android.util.Log;

import com.gamesparks.sdk.api.autogen.GSRequestBuilder;

public class GSAndroidPlatform {
    private static GSAndroidPlatform platform = new GSAndroidPlatform(null);
    private final GSRequestBuilder builder;

    private GSAndroidPlatform(String apiKey) {
        builder = new GSRequestBuilder(apiKey);
    }

    // Starts a new, unauthenticated session with the server for apiKey.
    public static void initialise(Context context, String apiKey, String secret, String credential,
            boolean liveMode, boolean autoUpdate) {
        Log.d("GameSparks", "initialise " + apiKey + (liveMode ? " (live)" : " (preview)"));
        platform = new GSAndroidPlatform(apiKey);
    }

    public static GSAndroidPlatform gs() {
        return platform;
    }

    public boolean isAuthenticated() {
        return builder.isAuthenticated();
    }

    public GSRequestBuilder getRequestBuilder() {
        return builder;
    }
}
