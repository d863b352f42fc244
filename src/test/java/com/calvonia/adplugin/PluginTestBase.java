package com.calvonia.adplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.calvonia.adplugincore.AdPlugInCore;
import com.calvonia.example.DeviceSetup;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the plug-in as a Unity game does (an activity, setMainActivity with CALLTYPE_CALLBYUNITY,
 * setUnityListener with a recording listener), after putting every static of the plug-in and of the
 * database stand-in back as it was when the first test began.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {
    /**
     * Only these classes are restored; a static of any other class, such as a library's, carries
     * over from one test to the next.
     */
    private static final Class<?>[] STATEFUL = {AdPlugIn.class, MoPubAdManager.class, InAppPurchaseManager.class,
            PlayGamesManager.class, AnalyticsManager.class, AdPlugInCore.class, FirebaseDatabase.class};
    private static Map<Field, Object> initial;

    /** Each callback as "name(arg, ...)", in order. */
    protected final List<String> calls = new CopyOnWriteArrayList<>();
    protected Activity activity;
    protected BillingServiceStandIn billing;

    @Before
    public void resetPlugIn() throws Exception {
        if (initial == null) {
            initial = new HashMap<>();
            for (Class<?> type : STATEFUL) {
                for (Field field : type.getDeclaredFields()) {
                    // Final statics are left out, as Field.set cannot write them.
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        initial.put(field, field.get(null));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> entry : initial.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        billing = DeviceSetup.registerBillingService();
    }

    /** Turns on or off what the test needs first (the setIsUse… switches), then calls this. */
    protected void start() {
        DeviceSetup.takeOffline();
        // setup() takes the activity through create, start and resume before the plug-in sees it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdPlugIn.setMainActivity(activity, CallType.CALLTYPE_CALLBYUNITY, "", "game-key", "game-secret", "1.0",
                "mixpanel-token", "", "gs-key", "gs-secret");
        AdPlugIn.setUnityListener((CallBackInterfaceForUnity) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {CallBackInterfaceForUnity.class}, (proxy, method, args) -> {
                    // Object methods are answered here and not recorded, so the plug-in can
                    // compare, hash or print the listener: equals is identity and hashCode is
                    // always 0.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "listener";
                    }
                    List<String> shown = new ArrayList<>();
                    // A call with no arguments is recorded as "name()", and a null argument as
                    // "null" through String.valueOf.
                    for (Object arg : args == null ? new Object[0] : args) {
                        shown.add(String.valueOf(arg));
                    }
                    calls.add(method.getName() + "(" + String.join(", ", shown) + ")");
                    return null;
                }));
        // Runs what setMainActivity and setUnityListener posted, so a test starts from a settled
        // plug-in.
        idle();
    }

    protected static void idle() {
        // Runs only tasks already due on the main looper; work posted later by another thread
        // waits for the next idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms make the five seconds; a condition already true skips the loop
        // without any idle.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checked once more so the last idle counts; false means the five seconds ran out.
        return condition.getAsBoolean();
    }

    protected boolean awaitCall(String call) throws InterruptedException {
        // The whole recorded call must match, for example "onGetProductPriceListener(gem, , $1.99,
        // true)".
        return await(() -> calls.contains(call));
    }
}
