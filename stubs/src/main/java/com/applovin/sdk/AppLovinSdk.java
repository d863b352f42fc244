// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt here): initializeSdk only marks the
// SDK started.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static boolean initialized = false;

    public static void initializeSdk(Context context) {
        initialized = true;
        Log.d("AppLovinSdk", "initializeSdk: started");
    }
}
