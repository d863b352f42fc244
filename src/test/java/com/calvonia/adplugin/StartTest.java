/*
 * Checks start-up through setMainActivity. It tests that each service the plug-in starts comes up,
 * that setIsUse… switches called before start turn services off or on, and how
 * subscribeUnityCallBackFunctions fills unitysubscribemap. It also checks that a Cocos2d-x caller
 * gets no Unity listener and how SubscribeType maps its codes. The library state read here
 * (GAState, Fabric, FirebaseAuth, GSAndroidPlatform) is set by hand at the start of each test,
 * since none of these classes is in PluginTestBase's STATEFUL list.
 */
package com.calvonia.adplugin;

import static com.calvonia.adplugin.SubscribeType.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.gameanalytics.sdk.state.GAState;
import com.gamesparks.sdk.android.GSAndroidPlatform;
import com.google.firebase.auth.FirebaseAuth;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;

public class StartTest extends PluginTestBase {
    @Test
    public void setMainActivitySetsEveryManagerUp() throws Exception {
        // Cleared first, so the asserts after start prove start set them.
        GAState.enabled = false;
        Fabric.kits.clear();
        FirebaseAuth.getInstance().signOut();
        start();
        // 2 is what getCallType gives for CALLTYPE_CALLBYUNITY, against 1 for
        // CALLTYPE_CALLBYCOCOS2DX in the Cocos2d-x test.
        assertEquals(2, AdPlugIn.getCallType());
        assertTrue(GAState.enabled);
        assertTrue(Fabric.kits.get(0) instanceof Crashlytics);
        // Firebase sign-in completes later, so it is awaited rather than checked after one idle.
        assertTrue(await(() -> FirebaseAuth.getInstance().getCurrentUser() != null));
        AdPlugIn.openStore();
        // openStore opens the store page of the activity's own package.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("3.00", AdPlugIn.getAdPlugInVersion());
        assertEquals("Heyzap_10.0.10", AdPlugIn.getAdNameAndVersion());
    }

    @Test
    public void switchesSkipGameAnalyticsAndFirebaseSignInAndStartGameSparks() {
        GAState.enabled = false;
        FirebaseAuth.getInstance().signOut();
        // Taken before start: a different instance afterwards shows start created a new one.
        GSAndroidPlatform before = GSAndroidPlatform.gs();
        // The switches only take effect when set before start; PluginTestBase restores them to
        // their first values for the next test.
        AdPlugIn.setIsUseGameAnalytics(false);
        AdPlugIn.setIsUseFireBaseDataBase(false);
        AdPlugIn.setIsUseFireBaseStorage(false);
        AdPlugIn.setIsUseFireBaseDataBaseInfobox(false);
        AdPlugIn.setIsUseGameSparks(true);
        start();
        assertFalse(GAState.enabled);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNotSame(before, GSAndroidPlatform.gs());
    }

    @Test
    public void subscribeKeepsFirstRegistrationAndRefusesOneBeforeSetUnityListener() {
        // Dropped because no listener is set yet: after start, code 6 has no entry.
        AdPlugIn.subscribeUnityCallBackFunctions(6, "Early", "onShow");
        start();
        assertNull(AdPlugIn.unitysubscribemap.get(6));
        AdPlugIn.subscribeUnityCallBackFunctions(16, "First", "onVideoStart");
        // Ignored, as code 16 keeps its first registration.
        AdPlugIn.subscribeUnityCallBackFunctions(16, "Second", "other");
        // An unknown code still gets an entry, with type not_Defined.
        AdPlugIn.subscribeUnityCallBackFunctions(99, "Odd", "odd");
        UnitySubscribeInfo info = AdPlugIn.unitysubscribemap.get(16);
        assertSame(SUBSCRIBETYPE_onPushAdVideoStartListener, info.subscribe_type);
        assertEquals("First/onVideoStart", info.gameobject_name + "/" + info.mothold_name);
        assertSame(SUBSCRIBETYPE_not_Defined, AdPlugIn.unitysubscribemap.get(99).subscribe_type);
    }

    @Test
    public void cocos2dxCallerGetsNoUnityListenerAndNativeCallbacks() {
        // Built by hand instead of start(), to pass CALLTYPE_CALLBYCOCOS2DX.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        AdPlugIn.setMainActivity(act, CallType.CALLTYPE_CALLBYCOCOS2DX, "", "k", "s", "1.0", "t", "", "", "");
        AdPlugIn.setUnityListener((CallBackInterfaceForUnity) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CallBackInterfaceForUnity.class}, (p, m, a) -> null));
        // Even after setUnityListener, this leaves the map null for a Cocos2d-x caller.
        AdPlugIn.subscribeUnityCallBackFunctions(6, "Go", "onShow");
        assertEquals(1, AdPlugIn.getCallType());
        assertNull(AdPlugIn.callbackinterfaceforunity);
        assertNull(AdPlugIn.unitysubscribemap);
        // For Cocos2d-x, onBackPressed reaches a native method, and with no native library loaded
        // in this JVM the call throws UnsatisfiedLinkError.
        assertThrows(UnsatisfiedLinkError.class, AdPlugIn::onBackPressed);
    }

    @Test
    public void subscribeTypeValueOfMapsEachCodeIncludingSwappedVideoCodes() {
        for (SubscribeType type : SubscribeType.values()) {
            // Round trip: each constant's code maps back to the same constant.
            assertSame(type, SubscribeType.valueOf(type.getValue()));
        }
        // 16 gives video start and 17 video close; 52 gives the network-state type.
        assertSame(SUBSCRIBETYPE_onPushAdVideoStartListener, SubscribeType.valueOf(16));
        assertSame(SUBSCRIBETYPE_onPushAdVideoCloseListener, SubscribeType.valueOf(17));
        assertSame(SUBSCRIBETYPE_onNetworkStateChangeddListener, SubscribeType.valueOf(52));
        for (int code : new int[] {-1, 0, 65}) {
            // Zero, negative and out-of-range codes fall back to not_Defined rather than throwing.
            assertSame(SUBSCRIBETYPE_not_Defined, SubscribeType.valueOf(code));
        }
    }
}
