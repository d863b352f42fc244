/*
 * Checks AdPlugIn's device queries against Robolectric shadows: toasts, locale and tablet
 * detection, memory, asset copying, version and signature hash, network state, notifications,
 * permissions and root detection. It also checks that network and back-press events are forwarded
 * to the callback strings gathered in calls. Tests with @Config qualifiers change the simulated
 * locale and screen, and the others adjust shadow state between assertions.
 */
package com.calvonia.adplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

public class DeviceTest extends PluginTestBase {
    /**
     * On the default device the locale is en_US, so isZh is false and the screen is not a pad.
     * getAllLocalLanguage returns a comma-separated list that includes en, en_US and zh_CN and has
     * no empty entry.
     */
    @Test
    public void toastLocaleAndScreenOnDefaultDevice() {
        start();
        AdPlugIn.showDebugToast("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertFalse(AdPlugIn.isZh());
        assertEquals("en_US", AdPlugIn.getLocalLanguage());
        assertFalse(AdPlugIn.isPad(activity));
        List<String> all = Arrays.asList(AdPlugIn.getAllLocalLanguage().split(","));
        assertTrue(all.containsAll(Arrays.asList("en", "en_US", "zh_CN")));
        assertFalse(all.contains(""));
    }

    /**
     * The zh-rCN qualifier gives the zh_CN locale, and large makes isPad true.
     */
    @Test
    @Config(qualifiers = "zh-rCN-large")
    public void chineseTabletIsZhAndPad() {
        start();
        assertTrue(AdPlugIn.isZh());
        assertEquals("zh_CN", AdPlugIn.getLocalLanguage());
        assertTrue(AdPlugIn.isPad(activity));
    }

    @Test
    public void memoryFromMeminfoFirstLineAndActivityManager() throws Exception {
        start();
        // The expected total is the number on the first /proc/meminfo line of the machine running
        // the test, found by removing every non-digit, divided by 1024; a line holding 16384000
        // gives 16000.
        String first = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        assertEquals(Long.parseLong(first.replaceAll("\\D", "")) / 1024, AdPlugIn.getTotaoMemory());
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 1073741824 bytes divided by 1024 twice is 1024, so getAvailMemory reports megabytes.
        info.availMem = 1073741824L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(1024, AdPlugIn.getAvailMemory());
    }

    /**
     * A copy writes the asset's bytes, and a second copy over an existing file replaces its whole
     * content. A missing asset creates no file.
     */
    @Test
    public void copyFromAssetsWritesNewFileAndOverwritesOld() throws Exception {
        start();
        File out = new File(activity.getFilesDir(), "copied.txt");
        out.delete();
        AdPlugIn.copyFileFromAssetsToSDCard("sample.txt", out.getPath());
        assertEquals("sample asset\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        // The new content is longer than the asset, so the equality check catches a copy that
        // overwrites without truncating the file.
        Files.write(out.toPath(), "changed by the game, longer than the asset".getBytes(StandardCharsets.UTF_8));
        AdPlugIn.copyFileFromAssetsToSDCard("sample.txt", out.getPath());
        idle();
        assertEquals("sample asset\n", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
        File absent = new File(activity.getFilesDir(), "absent.txt");
        AdPlugIn.copyFileFromAssetsToSDCard("no-such-asset.txt", absent.getPath());
        assertFalse(absent.exists());
    }

    @Test
    public void versionCodeAndSignatureMd5() {
        start();
        // Before any signature is set on the package, the hash is the empty string.
        assertEquals(1, AdPlugIn.getVersion());
        assertEquals("", AdPlugIn.getSignatureMd5());
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.signatures = new Signature[] {new Signature("abc".getBytes(StandardCharsets.US_ASCII))};
        // MD5("abc") holds the byte 0x01, which must keep its leading zero.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AdPlugIn.getSignatureMd5());
    }

    /**
     * A disconnected mobile network leaves isNetworkConnected at 0, and adding a connected wifi
     * network makes it 1. onNetworkStateChanged and onBackPressed each forward one callback, in
     * call order.
     */
    @Test
    public void networkStateAndBackPressReachUnity() {
        start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).clearAllNetworks();
        assertEquals(0, AdPlugIn.isNetworkConnected());
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(7), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertEquals(0, AdPlugIn.isNetworkConnected());
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(8), ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, AdPlugIn.isNetworkConnected());
        AdPlugIn.onNetworkStateChanged(0);
        AdPlugIn.onBackPressed();
        assertEquals(Arrays.asList("onNetworkStateChanged(0)", "onBackPressed()"), calls);
    }

    /**
     * Notifications count as enabled until the app op passed to setMode is set to MODE_IGNORED for
     * the app's uid and package. goToSet starts an ACTION_SETTINGS activity.
     */
    @Test
    public void notificationsAndSettings() {
        start();
        assertEquals(1, AdPlugIn.isNotificationEnabled());
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(11,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(0, AdPlugIn.isNotificationEnabled());
        AdPlugIn.goToSet();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * With both permissions denied, requestMicrophone asks for RECORD_AUDIO alone with request
     * code 100, and requestExternalStorage asks for WRITE_EXTERNAL_STORAGE. Once RECORD_AUDIO is
     * granted, requestMicrophone makes no request, so the last one is still the storage request.
     */
    @Test
    public void permissionsAreRequestedOnlyWhileDenied() {
        start();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(0, AdPlugIn.isHaveMicrophone());
        AdPlugIn.requestMicrophone();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        AdPlugIn.requestExternalStorage();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(1, AdPlugIn.isHaveMicrophone());
        AdPlugIn.requestMicrophone();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * The expected isRootSystem result comes from whether su exists in these folders on the
     * machine running the test. With release-keys tags that same result decides isDeviceRooted,
     * while test-keys makes it 1 on its own.
     */
    @Test
    public void rootedWhenTestKeysOrSuBinary() {
        start();
        boolean su = false;
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"}) {
            su |= new File(dir + "su").exists();
        }
        assertEquals(su ? 1 : 0, AdPlugIn.isRootSystem());
        ShadowBuild.setTags("release-keys");
        assertEquals(su ? 1 : 0, AdPlugIn.isDeviceRooted());
        ShadowBuild.setTags("test-keys");
        assertEquals(1, AdPlugIn.isDeviceRooted());
    }
}
