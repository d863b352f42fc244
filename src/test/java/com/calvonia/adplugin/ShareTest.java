/*
 * Calls the plug-in's share functions and reads back what each starts on the activity: a chooser
 * wrapping an ACTION_SEND intent. A text-only share is text/plain with no stream. With a picture
 * path, the plug-in writes a PNG copy under the external storage's screenshoot folder, named by
 * the last argument, and attaches its file URI as image/png. For the named-app shares, the test
 * registers apps in the package manager that accept image/png sends. The plug-in then aims the
 * send at the matching package or, when none matches, leaves it unaimed. start must come first, as
 * both picture and addApp use the activity it builds.
 */
package com.calvonia.adplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** Job 10: sharing through the system chooser, generic or aimed at a named app. */
public class ShareTest extends PluginTestBase {
    /**
     * What shareApp appends to the subject for package com.game, so "Play this " becomes "Play
     * this " followed by this link.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.game";

    /** A 4×3 PNG under the files folder, as a game's screenshot. */
    private String picture() throws Exception {
        File file = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 4 wide and 3 high; the height is checked again on the copy. Quality 100 is ignored
            // for PNG, which is lossless.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The intent the last chooser offers. */
    private Intent shared() {
        // getNextStartedActivity removes the intent it returns, so each share is matched by one
        // shared() call, and a later null shows nothing else was started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** Checks the picture was re-encoded to screenshoot/<name>.png and attached. */
    private void assertPicture(Intent send, String name) {
        File copy = new File(Environment.getExternalStorageDirectory(), "screenshoot/" + name + ".png");
        assertEquals("image/png", send.getType());
        assertEquals(Uri.fromFile(copy), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A height of 3 shows the copy decodes as an image of the source's size, not merely that a
        // file exists.
        assertEquals(3, BitmapFactory.decodeFile(copy.getPath()).getHeight());
    }

    private void addApp(String packageName, String activityName) throws Exception {
        ComponentName component = new ComponentName(packageName, activityName);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/png");
        // The filter can be added only to an activity the package manager already knows, hence
        // addActivityIfNotPresent first.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void shareAppSendsTextWithStoreLinkAndOptionalPicture() throws Exception {
        start();
        // An empty picture path gives a text share; the name "pic" is then unused, as the null
        // stream shows.
        AdPlugIn.shareApp("Play this ", "", "com.game", "pic");
        Intent send = shared();
        assertEquals("text/plain", send.getType());
        assertEquals("Play this " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        AdPlugIn.shareApp("Play this ", picture(), "com.game", "withPic");
        send = shared();
        assertPicture(send, "withPic");
        assertEquals("Play this " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareAppAllUrlSendsSubjectAlone() throws Exception {
        start();
        // The subject goes out unchanged: the package argument adds no store link here.
        AdPlugIn.shareAppAllUrl("Look file:///game", "", "unused", "pic");
        Intent send = shared();
        assertEquals("text/plain", send.getType());
        assertEquals("Look file:///game", send.getStringExtra(Intent.EXTRA_TEXT));

        AdPlugIn.shareAppAllUrl("Look file:///game", picture(), "unused", "allUrl");
        send = shared();
        assertPicture(send, "allUrl");
        assertEquals("Look file:///game", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void socialShareTargetsNamedAppElseFallsBackToChooser() throws Exception {
        start();
        // Matched in any case, in the package name or in the activity name.
        addApp("com.facebook.katana", "com.fb.Composer");
        // Found by "Instagram" in the activity name, though its package name lacks the word.
        addApp("com.example.photos", "com.example.photos.InstagramShare");

        // Found by "facebook" in the package name.
        AdPlugIn.shareAppFacebook("Play this ", picture(), "com.game", "fbPic");
        Intent send = shared();
        assertEquals("com.facebook.katana", send.getPackage());
        assertPicture(send, "fbPic");
        assertEquals("Play this " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));

        AdPlugIn.shareAppInstagram("Play this ", "", "com.game", "pic");
        send = shared();
        assertEquals("com.example.photos", send.getPackage());
        assertEquals("text/plain", send.getType());

        // No Twitter app: the generic chooser, aimed at no package.
        AdPlugIn.shareAppTwitter("Play this ", "", "com.game", "pic");
        send = shared();
        assertNull(send.getPackage());
        assertEquals("text/plain", send.getType());
        assertEquals("Play this " + STORE, send.getStringExtra(Intent.EXTRA_TEXT));
        // Each of the three shares started exactly one chooser, and no extra activity was left.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
