/*
 * Drives AdPlugIn's static banner, interstitial, rewarded-video and native-banner calls and checks
 * view visibility, the availability flags and the listener callback strings gathered in calls.
 * Each test calls start() first, then follows plug-in calls with idle() so that work posted to the
 * main looper has run before the assertions. Views are located by walking the window's view tree
 * with find, and ad dialogs are driven by clicking their labelled text views through tap.
 */
package com.calvonia.adplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.UUID;

/** Jobs 2-5: MoPub banner, interstitial and rewarded video, and the native banner. */
public class AdsTest extends PluginTestBase {

    /**
     * At xhdpi the density is 2, so the expected 100 px height is 50 dp × 2, both before and after
     * loading. showBanner before a successful fetch must leave the view GONE, and removeBanner
     * must both detach the view and reset the fetch flag to 0.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerJobFetchesShowsHidesRemovesAt50dp() {
        start();
        AdPlugIn.initBanner(new String[] {"banner-unit"});
        // initBanner adds the banner to the window already hidden, and it stays GONE until a fetch
        // has succeeded.
        MoPubView banner = find(activity.getWindow().getDecorView(), MoPubView.class);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, AdPlugIn.ifSucFetchBanner());
        assertEquals(100, AdPlugIn.getBannerHeightPx());
        AdPlugIn.showBanner();
        // ifSucFetchBanner is still 0 here, so this showBanner must change nothing.
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        AdPlugIn.fetchBanner();
        idle();
        assertEquals(1, AdPlugIn.ifSucFetchBanner());
        AdPlugIn.showBanner();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(100, AdPlugIn.getBannerHeightPx());
        AdPlugIn.hideBanner();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
        AdPlugIn.removeBanner();
        idle();
        // A null parent proves the banner was taken out of the hierarchy, not merely hidden.
        assertNull(banner.getParent());
        assertEquals(0, AdPlugIn.ifSucFetchBanner());
    }

    /**
     * On an mdpi screen one pixel equals one dp, and the asserts expect 90 before any load and 50
     * once the fetch has run. A fetch after removeBanner must not report success, and after two
     * initBanner calls the first MoPubView in the tree must carry the newer unit id.
     */
    @Test
    @Config(qualifiers = "xlarge-mdpi")
    public void bannerHeightOnPadRemovedBannerStaysGoneAndNewSetReplacesOld() {
        start();
        AdPlugIn.initBanner(new String[] {"banner-pad"});
        assertEquals(90, AdPlugIn.getBannerHeightPx());
        AdPlugIn.fetchBanner();
        idle();
        assertEquals(50, AdPlugIn.getBannerHeightPx());
        AdPlugIn.removeBanner();
        idle();
        AdPlugIn.fetchBanner();
        idle();
        // The removed banner stays unfetchable; only the following initBanner makes a successful
        // fetch possible again.
        assertEquals(0, AdPlugIn.ifSucFetchBanner());
        AdPlugIn.initBanner(new String[] {"banner-old"});
        AdPlugIn.initBanner(new String[] {"banner-new"});
        assertEquals("banner-new", find(activity.getWindow().getDecorView(), MoPubView.class).getAdUnitId());
        AdPlugIn.fetchBanner();
        idle();
        assertEquals(1, AdPlugIn.ifSucFetchBanner());
    }

    /**
     * The empty unit id makes the load fail. The loop runs at most 50 queued main-looper tasks and
     * stops early once the looper is idle, so an immediate reload cannot hang the test, yet it
     * would still show up as more than the one expected failure log.
     */
    @Test
    public void failedBannerIsNotReloadedAtOnce() {
        start();
        AdPlugIn.initBanner(new String[] {""});
        AdPlugIn.fetchBanner();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 50 && !main.isIdle(); i++) {
            main.runOneTask();
        }
        assertEquals(1, ShadowLog.getLogsForTag("AdvertiseClassLog").stream()
                .filter(item -> item.msg.startsWith("load banner failed")).count());
    }

    /**
     * After a fetch, isBigAdAvailable(0) reports 1 and the ad shows in a dialog. Tapping the ad
     * and then Close must give the fetch, show, click and hide callbacks in exactly that order.
     */
    @Test
    public void interstitialJobShowsClicksAndCloses() {
        start();
        AdPlugIn.initIntersitial(new String[] {"inter-unit"});
        assertEquals(0, AdPlugIn.isBigAdAvailable(0));
        AdPlugIn.fetchBigAd();
        idle();
        assertEquals(List.of("onFetchSuccessAdListener()"), calls);
        assertEquals(1, AdPlugIn.isBigAdAvailable(0));
        AdPlugIn.showBigAd(0);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tap("Ad");
        tap("Close");
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("onFetchSuccessAdListener()", "onShowAdListener()", "onClickAdListener()",
                "onHideAdListener()"), calls);
        // Closing consumes the interstitial, so it has to be fetched again before the next show.
        assertEquals(0, AdPlugIn.isBigAdAvailable(0));
    }

    /**
     * With a 2 s interval, the argument-less isBigAdAvailable and showBigAd are gated by time
     * counted from initIntersitial and from the last dismiss. isBigAdAvailable(0) ignores that
     * gate.
     */
    @Test
    public void interstitialIntervalCountsFromInitAndDismiss() throws Exception {
        // The plug-in reads the real clock (its classes are not instrumented), hence real sleeps.
        start();
        AdPlugIn.setShowInterstitialInterval(2);
        AdPlugIn.initIntersitial(new String[] {"inter-a"});
        AdPlugIn.fetchBigAd();
        idle();
        // Under 2 s has passed since initIntersitial, so the loaded ad is held back and showBigAd
        // must not raise the show callback.
        assertEquals(0, AdPlugIn.isBigAdAvailable());
        AdPlugIn.showBigAd();
        idle();
        assertFalse(calls.contains("onShowAdListener()"));
        // 2050 ms is just past the 2 s interval, leaving a 50 ms margin.
        Thread.sleep(2050);
        assertEquals(1, AdPlugIn.isBigAdAvailable());
        AdPlugIn.showBigAd();
        idle();
        Thread.sleep(2050); // viewing time does not count: the interval runs from the dismiss
        tap("Close");
        idle();
        AdPlugIn.fetchBigAd();
        idle();
        // The 2 s spent before Close do not count. Right after the dismiss the gated check is 0,
        // while the ungated check with argument 0 is already 1.
        assertEquals(0, AdPlugIn.isBigAdAvailable());
        assertEquals(1, AdPlugIn.isBigAdAvailable(0));

        // With the interval at 0, a fresh unit is available as soon as its load finishes.
        AdPlugIn.setShowInterstitialInterval(0);
        AdPlugIn.initIntersitial(new String[] {"inter-b"});
        AdPlugIn.fetchBigAd();
        idle();
        assertEquals(1, AdPlugIn.isBigAdAvailable());

        // An empty unit id makes the fetch fail, so the last recorded callback is the fetch-failed
        // listener.
        AdPlugIn.initIntersitial(new String[] {""});
        AdPlugIn.fetchBigAd();
        idle();
        assertEquals("onFetchFailedAdListener()", calls.get(calls.size() - 1));
    }

    /**
     * Tapping Finish raises the reward callback carrying the unit id between start-audio and
     * finish-audio, then hide. The video is consumed, so the fetch flag drops back to 0.
     */
    @Test
    public void rewardedVideoJobFinishEarnsReward() {
        start();
        // The random suffix gives each run a unit id not used before, and the expected callback
        // strings embed that same id.
        String id = "rv-" + UUID.randomUUID();
        AdPlugIn.initRewardVideo(new String[] {id});
        assertEquals(0, AdPlugIn.ifSucFetchIncentivizedVideo());
        AdPlugIn.fetchIncentivizedVideo();
        idle();
        assertEquals(1, AdPlugIn.ifSucFetchIncentivizedVideo());
        AdPlugIn.showIncentivizedVideo();
        idle();
        assertEquals(List.of("onShowAdListener()", "onStartAudioListener()"), calls);
        tap("Finish");
        idle();
        assertEquals(List.of("onShowAdListener()", "onStartAudioListener()", "onFinishRewardListener(" + id + ")",
                "onFinishAudioListener()", "onHideAdListener()"), calls);
        assertEquals(0, AdPlugIn.ifSucFetchIncentivizedVideo());
    }

    /**
     * A second showing from the same unit, closed before it finishes, reports the not-finish
     * callback, so the earlier reward does not carry over. fetchNormalVideo leaves
     * ifSucFetchNormalVideo at 0 and showNormalVideo adds no callback, which keeps the list at 5
     * entries.
     */
    @Test
    public void rewardedVideoClosedEarlyAfterFinishedOneEarnsNothing() {
        start();
        String id = "rv-" + UUID.randomUUID();
        AdPlugIn.initRewardVideo(new String[] {id});
        AdPlugIn.fetchIncentivizedVideo();
        idle();
        AdPlugIn.showIncentivizedVideo();
        idle();
        tap("Finish");
        idle();
        // Clearing calls here lets the next assertion see only the second showing's callbacks.
        calls.clear();
        AdPlugIn.fetchIncentivizedVideo();
        idle();
        AdPlugIn.showIncentivizedVideo();
        idle();
        tap("Close");
        idle();
        assertEquals(List.of("onShowAdListener()", "onStartAudioListener()", "onNotFinishRewardListener(" + id + ")",
                "onFinishAudioListener()", "onHideAdListener()"), calls);

        AdPlugIn.fetchNormalVideo();
        AdPlugIn.showNormalVideo();
        idle();
        assertEquals(0, AdPlugIn.ifSucFetchNormalVideo());
        assertEquals(5, calls.size());
    }

    /**
     * initNativeBanner rejects an empty id with IllegalStateException. With a valid id, the first
     * showNativeBanner only loads the ad, leaving the fetch flag at 1 and the view GONE, and a
     * second call makes it visible.
     */
    @Test
    public void nativeBannerJobShowsOnlyOnceLoaded() {
        start();
        assertThrows(IllegalStateException.class, () -> AdPlugIn.initNativeBanner(""));
        AdPlugIn.initNativeBanner("native-unit");
        AdView ad = find(activity.getWindow().getDecorView(), AdView.class);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, AdPlugIn.ifSucFetchNativeBanner());
        AdPlugIn.showNativeBanner();
        idle();
        assertEquals(1, AdPlugIn.ifSucFetchNativeBanner());
        assertEquals(View.GONE, ad.getVisibility());
        AdPlugIn.showNativeBanner();
        idle();
        assertEquals(View.VISIBLE, ad.getVisibility());
        AdPlugIn.hideNativeBanner();
        idle();
        assertEquals(View.GONE, ad.getVisibility());
    }

    /** Clicks the view showing text in the top dialog. */
    private static void tap(String text) {
        // The latest dialog must be showing. If find locates no view with the text, performClick
        // on the null result throws NullPointerException and fails the test.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        find(dialog.getWindow().getDecorView(), TextView.class, text).performClick();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, null);
    }

    /**
     * Depth-first pre-order search that returns the first view of the type, or null when none
     * matches. A non-null text also requires the view's text to equal it, which casts to TextView,
     * so text may only be passed for TextView types.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        // Only ViewGroups have children; for any other view the loop condition is false at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
