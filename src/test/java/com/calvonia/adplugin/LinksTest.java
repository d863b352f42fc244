/*
 * Checks which intents AdPlugIn starts for rating the app, social pages, the setTestFunc2 forms,
 * the short link, mail, and the installed-package check. handled() registers a viewer app for one
 * VIEW URI, and next() takes the data of the next started activity, or null. Once
 * checkActivities(true) is on, Robolectric throws when no activity resolves an intent, so the
 * plugin's fallbacks come into play; with it off, any intent counts as started.
 */
package com.calvonia.adplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LinksTest extends PluginTestBase {
    /**
     * Index i of APP and of WEB is the link expected from the i-th page opened in
     * opensSocialPages; entry 0 belongs to dianZan.
     */
    private static final String[] APP = {"fb://page/100000000000000", "fb://page/42", "instagram://user?username=game",
            "twitter://user?screen_name=game"};
    private static final String[] WEB = {"http://www.facebook.com/examplestudio", "https://www.facebook.com/game",
            "https://www.instagram.com/game", "https://twitter.com/game"};

    /** Makes an app take VIEW intents for uri. */
    private void handled(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.viewer";
        info.activityInfo.name = "com.viewer.View";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    private String next() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    /** Opens each social page and checks it opened uris[i]. */
    private void opensSocialPages(String[] uris) {
        // This order must match the order of APP and WEB.
        Runnable[] pages = {AdPlugIn::dianZan, () -> AdPlugIn.faceBook("game", "42"), () -> AdPlugIn.instagram("game"),
                () -> AdPlugIn.twitter("game")};
        for (int i = 0; i < pages.length; i++) {
            pages[i].run();
            assertEquals(uris[i], next());
        }
    }

    @Test
    public void rateAppOpensMarketLinkAndFallsBackToWebStorePage() {
        start();
        // Only the market link for com.example.game resolves, so the other package falls back to
        // the store's web page.
        handled("market://details?id=com.example.game");
        AdPlugIn.showRateApp("com.example.game", "unused");
        assertEquals("market://details?id=com.example.game", next());
        AdPlugIn.showRateApp("com.example.other", "unused");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.other", next());
    }

    @Test
    public void socialLinksTryAppSchemeThenWebPage() {
        start();
        // First only the web links resolve, so each page opens its web link; after the app schemes
        // are registered too, each page opens its app link instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (String uri : WEB) {
            handled(uri);
        }
        opensSocialPages(WEB);
        for (String uri : APP) {
            handled(uri);
        }
        opensSocialPages(APP);
    }

    @Test
    public void setTestFunc2DownloadsOrFollowsByItsForm() {
        start();
        AdPlugIn.setTestFunc2("download;com.example.game");
        // The download form starts the market link for the package named after ';'.
        assertEquals("market://details?id=com.example.game", next());
        AdPlugIn.setTestFunc2("follow;ketchapp");
        AdPlugIn.setTestFunc2("other;x");
        // Neither the follow form with that argument nor an unknown form starts anything.
        assertNull(next());
        for (String form : new String[] {"follow;studio", "goto;facebook", "goto;web"}) {
            AdPlugIn.setTestFunc2(form);
            // Each of these forms opens the first app link.
            assertEquals(APP[0], next());
        }
    }

    @Test
    public void oneLinkMailAndInstalledCheck() {
        start();
        AdPlugIn.oneLink("game");
        // The argument is appended to a fixed short-link host.
        assertEquals("http://onelink.to/game", next());
        AdPlugIn.sendMailUrl("help@example.com", "Game", "id", "pic");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
        assertEquals("Game", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activities checked and no mail app registered, the mail intent fails without an
        // exception reaching the test, and nothing is started.
        AdPlugIn.sendMailUrl("help@example.com", "Game", "id", "pic");
        assertNull(next());

        PackageInfo present = new PackageInfo();
        present.packageName = "com.example.present";
        shadowOf(activity.getPackageManager()).installPackage(present);
        // 1 for an installed package, 0 for one that is not.
        assertEquals(1, AdPlugIn.ifInstallSoftware("com.example.present"));
        assertEquals(0, AdPlugIn.ifInstallSoftware("com.example.absent"));
    }
}
