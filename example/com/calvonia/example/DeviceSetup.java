package com.calvonia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Makes Robolectric's device look like this machine to the plug-in: a Play Store billing service
 * (the stand-in) and no internet. Call before AdPlugIn.setMainActivity.
 */
public class DeviceSetup {
    /** Registers the billing stand-in as the device's billing service. */
    public static BillingServiceStandIn registerBillingService() {
        Application app = RuntimeEnvironment.getApplication();
        BillingServiceStandIn billing = new BillingServiceStandIn(app);
        String bind = "com.android.vending.billing.InAppBillingService.BIND";
        ComponentName playStore = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // The package manager must list the service and its filter, because
        // BillingHelper.startSetup only binds when queryIntentServices finds a match.
        packageManager.addServiceIfNotPresent(playStore);
        packageManager.addIntentFilterForService(playStore, new IntentFilter(bind));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(bind).setPackage("com.android.vending"), playStore, billing);
        return billing;
    }

    /** Reports the network as disconnected, so that Mixpanel sends nothing. */
    public static void takeOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Application.CONNECTIVITY_SERVICE);
        // The active network is a disconnected Wi-Fi network, not a missing one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }
}
