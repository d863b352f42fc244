// Stand-in for the Facebook SDK's FacebookSdk: nothing to set up for the in-process Facebook.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        Log.d("FacebookSdk", "sdkInitialize: " + context.getPackageName());
    }
}
