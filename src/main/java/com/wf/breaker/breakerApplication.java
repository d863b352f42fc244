/*
 * Application class extending MultiDexApplication; onCreate only calls the superclass.
 */
package com.wf.breaker;

import android.support.multidex.MultiDexApplication;

public class breakerApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
