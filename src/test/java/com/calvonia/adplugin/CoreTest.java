/*
 * Exercises the plug-in's own push ads, app wall and local video, all of which appear in dialogs.
 * Tests register apps with addPushAd, fetch a creative file written to the cache folder, show it,
 * and click views found by their text. They then check the callback strings gathered in calls and
 * the store intent that was started. Each test calls begin, which runs start and then clears calls
 * so callbacks raised during startup are not counted.
 */
package com.calvonia.adplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The core's jobs: push ads (6), app wall (7) and local video (8). */
public class CoreTest extends PluginTestBase {

    private void begin() {
        start();
        calls.clear();
    }

    /** A file: URL to a small PNG (or, named .mp4, a placeholder video) in the cache folder. */
    private String creative(String name) throws Exception {
        // The same 4×4 PNG is written whatever the name, so only the file name's extension
        // separates the .mp4 case.
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    /**
     * The flag is still 0 when fetchPushAd returns, so the load completes later; await polls until
     * the flag turns 1.
     */
    private void fetch(String uri) throws Exception {
        AdPlugIn.initPushAd();
        AdPlugIn.fetchPushAd(uri, 100);
        assertEquals(0, AdPlugIn.ifSucFetchPushAd());
        assertTrue(await(() -> AdPlugIn.ifSucFetchPushAd() == 1));
    }

    /**
     * A dialog that was dismissed counts as none, which lets tests assert that it closed.
     */
    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * Pre-order search for the first TextView whose text equals text; it returns null when nothing
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(String text) {
        // Throws NullPointerException when no dialog is showing or no view has the text; idle then
        // runs the work the click posted.
        find(shown().getWindow().getDecorView(), text).performClick();
        idle();
    }

    /** The creative sits above the dialog's Close button. */
    private static View shownCreative() {
        // Relies on the creative being child 0 of the same layout that holds the Close button.
        return ((ViewGroup) find(shown().getWindow().getDecorView(), "Close").getParent()).getChildAt(0);
    }

    /**
     * Consumes the next started activity, so each call checks a different intent, and requires a
     * VIEW intent whose data ends in details?id= and the package.
     */
    private void assertStoreOpened(String pkg) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString(), intent.getDataString().endsWith("details?id=" + pkg));
    }

    /**
     * Of the two entries, the one added with 0 is the one shown. Clicking the creative raises the
     * click callback twice, once plain and once with the package, then the close callback. It also
     * opens that package's store page and dismisses the dialog.
     */
    @Test
    public void pushAdShowsRolledEntryAndTapOpensItsStore() throws Exception {
        begin();
        AdPlugIn.addPushAd("com.calvonia.never", 100);
        AdPlugIn.addPushAd("com.calvonia.picked", 0);
        fetch(creative("ad.png"));
        AdPlugIn.showPushAd();
        idle();
        assertEquals(Arrays.asList("onPushAdStartListener()", "onPushAdStartListener(com.calvonia.picked)"), calls);
        shownCreative().performClick();
        idle();
        assertEquals(Arrays.asList("onPushAdStartListener()", "onPushAdStartListener(com.calvonia.picked)",
                "onPushAdClickListener()", "onPushAdClickListener(com.calvonia.picked)", "onPushAdCloseListener()"), calls);
        assertStoreOpened("com.calvonia.picked");
        assertNull(shown());
    }

    /**
     * Showing before any fetch and fetching a missing file both leave the flag at 0. With only the
     * entry added with 100, a fetched creative still shows nothing and raises no callback, and
     * initPushAd resets the flag. Once an entry added with 0 exists, tapping Close raises only the
     * close callback and starts no activity.
     */
    @Test
    public void pushAdShowsNothingUnfetchedOrBelowEveryRange_closeButtonOnlyCloses() throws Exception {
        begin();
        AdPlugIn.addPushAd("com.calvonia.high", 100);
        AdPlugIn.showPushAd();
        AdPlugIn.fetchPushAd(new File(activity.getCacheDir(), "missing.png").toURI().toString(), 0);
        // The sleep gives a late success time to appear before the check that the flag stayed 0.
        Thread.sleep(200);
        idle();
        assertEquals(0, AdPlugIn.ifSucFetchPushAd());
        fetch(creative("ad.png"));
        AdPlugIn.showPushAd();
        idle();
        assertTrue(calls.isEmpty());
        assertNull(shown());
        AdPlugIn.initPushAd();
        assertEquals(0, AdPlugIn.ifSucFetchPushAd());

        AdPlugIn.addPushAd("com.calvonia.low", 0);
        fetch(creative("ad.png"));
        AdPlugIn.showPushAd();
        calls.clear();
        tap("Close");
        assertEquals(Arrays.asList("onPushAdCloseListener()"), calls);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A creative named .mp4 is shown as a VideoView, and its start, click and close callbacks are
     * the video variants.
     */
    @Test
    public void pushAdVideoCreativeRaisesVideoCallbacks() throws Exception {
        begin();
        AdPlugIn.addPushAd("com.calvonia.movie", 0);
        fetch(creative("ad.mp4"));
        AdPlugIn.showPushAd();
        idle();
        assertTrue(shownCreative() instanceof VideoView);
        shownCreative().performClick();
        idle();
        assertEquals(Arrays.asList("onPushAdVideoStartListener()", "onPushAdVideoStartListener(com.calvonia.movie)",
                "onPushAdVideoClickListener()", "onPushAdVideoClickListener(com.calvonia.movie)",
                "onPushAdVideoCloseListener()"), calls);
        assertStoreOpened("com.calvonia.movie");
    }

    /**
     * With no registered apps, initAppWall reports 0 and showAppWall opens nothing. After two
     * addPushAd entries, initAppWall(0) reports 1 and the wall lists each package as text. Tapping
     * a package raises onAppWallClick with it and opens its store page, while the wall stays open
     * until Close.
     */
    @Test
    public void appWallListsRegisteredAppsTapOpensStoreAndCloses() throws Exception {
        begin();
        AdPlugIn.initAppWall(0);
        assertEquals(0, AdPlugIn.isSucFetchAppWall());
        AdPlugIn.showAppWall();
        assertNull(shown());
        AdPlugIn.addPushAd("com.calvonia.one", 0);
        AdPlugIn.addPushAd("com.calvonia.two", 50);
        AdPlugIn.initAppWall(0);
        assertEquals(1, AdPlugIn.isSucFetchAppWall());
        AdPlugIn.showAppWall();
        idle();
        assertTrue(find(shown().getWindow().getDecorView(), "com.calvonia.one") != null);
        tap("com.calvonia.two");
        assertEquals(Arrays.asList("onAppWallClick(com.calvonia.two)"), calls);
        assertStoreOpened("com.calvonia.two");
        tap("Close");
        assertEquals(Arrays.asList("onAppWallClick(com.calvonia.two)", "onAppWallClose()"), calls);
        assertNull(shown());
    }

    /**
     * initAppWall takes a start index: with two apps, 2 reports 0 and 1 reports 1, and the wall
     * then omits the first app. Exit on the exit wall raises only the exit callback and closes it,
     * so a later closeAppWall adds nothing. closeAppWall on an open wall raises onAppWallClose.
     */
    @Test
    public void appWallStartsAtIndex_exitSkipsClose_closeAppWallCloses() throws Exception {
        begin();
        AdPlugIn.addPushAd("com.calvonia.one", 0);
        AdPlugIn.addPushAd("com.calvonia.two", 50);
        AdPlugIn.initAppWall(2);
        assertEquals(0, AdPlugIn.isSucFetchAppWall());
        AdPlugIn.initAppWall(1);
        assertEquals(1, AdPlugIn.isSucFetchAppWall());
        AdPlugIn.showExitAppWall();
        idle();
        assertNull(find(shown().getWindow().getDecorView(), "com.calvonia.one"));
        tap("Exit");
        assertEquals(Arrays.asList("onAppWallExitApplication()"), calls);
        assertNull(shown());
        AdPlugIn.closeAppWall();
        idle();
        assertEquals(Arrays.asList("onAppWallExitApplication()"), calls);
        calls.clear();
        AdPlugIn.showAppWall();
        AdPlugIn.closeAppWall();
        idle();
        assertEquals(Arrays.asList("onAppWallClose()"), calls);
        assertNull(shown());
    }

    /**
     * After initLocalVideo with 0 and 99, the video is ready, showing it puts a VideoView in the
     * dialog, and Close raises the close callback.
     */
    @Test
    public void localVideoInRangePlaysAndCloseReports() throws Exception {
        begin();
        AdPlugIn.initLocalVideo("intro.mp4", 0, 99);
        assertEquals(1, AdPlugIn.ifSucFetchLocalVideo());
        AdPlugIn.showLocalVideo();
        idle();
        assertTrue(shownCreative() instanceof VideoView);
        tap("Close");
        assertEquals(Arrays.asList("onLocalVideoCloseListener()"), calls);
    }

    /**
     * With 100 and 100 the video is not ready and nothing shows. An init with a missing file
     * clears the ready state set by the init before it. After a fresh init the video's completion
     * closes the dialog with the close callback.
     */
    @Test
    public void localVideoOutOfRangeOrMissingIsNotReady_endingCloses() throws Exception {
        begin();
        AdPlugIn.initLocalVideo("intro.mp4", 100, 100);
        assertEquals(0, AdPlugIn.ifSucFetchLocalVideo());
        AdPlugIn.showLocalVideo();
        assertNull(shown());
        AdPlugIn.initLocalVideo("intro.mp4", 0, 99);
        AdPlugIn.initLocalVideo("missing.mp4", 0, 99);
        assertEquals(0, AdPlugIn.ifSucFetchLocalVideo());
        AdPlugIn.initLocalVideo("intro.mp4", 0, 99);
        AdPlugIn.showLocalVideo();
        idle();
        // Calling the completion listener registered on the VideoView simulates playback reaching
        // its end.
        shadowOf((VideoView) shownCreative()).getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(Arrays.asList("onLocalVideoCloseListener()"), calls);
        assertNull(shown());
    }
}
