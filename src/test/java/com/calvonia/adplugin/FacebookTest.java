/*
 * Drives AdPlugIn's Facebook calls and checks the results: sign-in state and user info, publish
 * permission, score submission and the friends' score list, profile pictures saved as files, and
 * share and invite results. Each test makes a request, calls idle(), then compares the callback
 * strings gathered in calls, in order, or reads state through getters such as
 * isFacebookAlreadyLogin, which answers 1 or 0. A held token lasts from one test to the next, so
 * tests that need a signed-out start call logoutFacebook before start(); startAndLogin wraps that
 * sequence and answers the signed-in user's id.
 */
package com.calvonia.adplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/** Job 13: Facebook through AdPlugIn, against the in-process Facebook stand-in. */
public class FacebookTest extends PluginTestBase {

    /** Starts signed out (the stand-in keeps its token across tests), then signs in. */
    private String startAndLogin() {
        // Signing out before start() matters: a restart with the token still held refills the id
        // and name, as the first test shows, so the login below would otherwise report nothing.
        AdPlugIn.logoutFacebook();
        start();
        AdPlugIn.loginFacebook();
        idle();
        return AdPlugIn.getFacebookUserID();
    }

    @Test
    public void loginFetchesUserInfoAndLogoutClearsIt() throws Exception {
        AdPlugIn.logoutFacebook();
        start();
        assertEquals(0, AdPlugIn.isFacebookAlreadyLogin());
        AdPlugIn.loginFacebook();
        idle();
        // Login reports exactly one callback, success, and nothing else.
        assertEquals(Arrays.asList("onFacebookLoginSuccessListener()"), calls);
        assertEquals(1, AdPlugIn.isFacebookAlreadyLogin());
        String id = AdPlugIn.getFacebookUserID();
        String name = AdPlugIn.getFacebookUserName();
        assertFalse(id.isEmpty());
        assertFalse(name.isEmpty());

        // Already signed in: nothing is asked and nothing reported.
        AdPlugIn.loginFacebook();
        idle();
        assertEquals(1, calls.size());

        // A restart with the token still held fills id and name from /me.
        resetPlugIn();
        start();
        assertEquals(id, AdPlugIn.getFacebookUserID());
        assertEquals(name, AdPlugIn.getFacebookUserName());

        // Logout takes effect at once: no idle() comes between it and the getters.
        AdPlugIn.logoutFacebook();
        assertEquals(0, AdPlugIn.isFacebookAlreadyLogin());
        assertEquals("", AdPlugIn.getFacebookUserID());
        assertEquals("", AdPlugIn.getFacebookUserName());
    }

    @Test
    public void publishPermissionDeniedSignedOutGrantedSignedIn() {
        AdPlugIn.logoutFacebook();
        start();
        // Signed out, the permission request fails rather than prompting a sign-in.
        AdPlugIn.requestPublishPermission();
        idle();
        assertEquals(Arrays.asList("onFacebookReqPublishPermissionFailedListener()"), calls);
        AdPlugIn.loginFacebook();
        idle();
        // Clearing drops the login callback so only the permission result is compared.
        calls.clear();
        AdPlugIn.requestPublishPermission();
        idle();
        assertEquals(Arrays.asList("onFacebookReqPublishPermissionSuccessListener()"), calls);
    }

    @Test
    public void scoresNeedLoginThenSubmittedScoreIsListed() throws Exception {
        AdPlugIn.logoutFacebook();
        start();
        // Both requests go out before one idle(), and their failures arrive in request order.
        AdPlugIn.facebookSubmitScore(3);
        AdPlugIn.getFacebookFriendsScore();
        idle();
        // Graph's "access token required" code reaches the game.
        assertEquals(Arrays.asList("onFacebookSubmitScoreFailedListener(104)",
                "onFacebookGetFriendsScoreFailedListener()"), calls);

        AdPlugIn.loginFacebook();
        idle();
        String id = AdPlugIn.getFacebookUserID();
        // A score that changes per run keeps an entry left from an earlier run, under the same
        // user id, from passing the check.
        int score = (int) (System.nanoTime() % 100000);
        calls.clear();
        AdPlugIn.facebookSubmitScore(score);
        idle();
        AdPlugIn.getFacebookFriendsScore();
        idle();
        assertEquals("onFacebookSubmitScoreSuccessListener()", calls.get(0));
        String call = calls.get(1);
        assertTrue(call, call.startsWith("onFacebookGetFriendsScoreSuccessListener({"));
        // The JSON is cut from the first '{' up to the closing ')' that is dropped, so
        // "onFacebookGetFriendsScoreSuccessListener({"data":[..]})" gives {"data":[..]}, whose
        // data array is read.
        JSONArray data = new JSONObject(call.substring(call.indexOf('{'), call.length() - 1)).getJSONArray("data");
        boolean listed = false;
        for (int i = 0; i < data.length(); i++) {
            JSONObject entry = data.getJSONObject(i);
            // Only the signed-in user's entry counts; it must hold both the submitted score and
            // the current user name.
            if (entry.getJSONObject("user").getString("id").equals(id)) {
                listed = entry.getInt("score") == score
                        && entry.getJSONObject("user").getString("name").equals(AdPlugIn.getFacebookUserName());
            }
        }
        assertTrue(call, listed);
    }

    @Test
    public void friendImageSavedAsFbIdPngAndUnknownIdFails() throws Exception {
        String id = startAndLogin();
        // Deleting first keeps a picture saved by an earlier run from passing the file check.
        String path = activity.getFilesDir() + "/fb_" + id + ".png";
        new File(path).delete();
        AdPlugIn.getFacebookFriendsImage(id);
        assertTrue(calls.toString(), awaitCall("onFacebookGetFriendsImageSuccessListener(" + path + ")"));
        // The saved picture's width must equal the SDK's normal profile-picture preset size in
        // pixels.
        int size = activity.getResources().getDimensionPixelSize(
                com.facebook.R.dimen.com_facebook_profilepictureview_preset_size_normal);
        assertEquals(size, BitmapFactory.decodeFile(path).getWidth());

        AdPlugIn.getFacebookFriendsImage("no-such-user");
        assertTrue(calls.toString(), awaitCall("onFacebookGetFriendsImageFailedListener()"));
        // A failed fetch writes no file for the unknown id.
        assertFalse(new File(activity.getFilesDir(), "fb_no-such-user.png").exists());
    }

    @Test
    public void shareAndInviteReportTheirResults() {
        // No sign-in step comes before share and invite.
        start();
        AdPlugIn.shareFacebook("https://example.com/game", "Title", "Text");
        idle();
        // A file: link is reported as a failed share; the invite with an empty second argument
        // still succeeds.
        AdPlugIn.shareFacebook("file:///not/a/web/link", "Title", "Text");
        idle();
        AdPlugIn.inviteFacebook("https://example.com/applink", "");
        idle();
        assertEquals(Arrays.asList("onFacebookShareSuccessListener()", "onFacebookShareFailedListener()",
                "onFacebookInviteSuccessListener()"), calls);
    }
}
