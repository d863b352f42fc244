// Stand-in for the Facebook SDK's AppEventsLogger: app activations are only logged here.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Application application) {
        Log.d("AppEventsLogger", "activateApp: " + application.getPackageName());
    }
}
