package com.calvonia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Registers the Play Store billing stand-in with Robolectric as the device's billing service, as
 * a device with the Play Store has it. Call before AdPlugIn.setMainActivity.
 */
public class BillingServiceRegistration {
    public static BillingServiceStandIn register() {
        Application app = RuntimeEnvironment.getApplication();
        BillingServiceStandIn billing = new BillingServiceStandIn(app);
        String bind = "com.android.vending.billing.InAppBillingService.BIND";
        ComponentName playStore = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.addServiceIfNotPresent(playStore);
        packageManager.addIntentFilterForService(playStore, new IntentFilter(bind));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setPackage("com.android.vending"), playStore, billing);
        return billing;
    }
}
