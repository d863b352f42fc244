/*
 * Exercises AdPlugIn's GameSparks calls: device and Facebook login, renaming, score submission
 * with the around-me ranking, and saving and loading game data. The feature does nothing until
 * setIsUseGameSparks(true) comes before start(). result() waits for a callback by name, removes it
 * from calls and answers its argument text, so each wait needs a fresh callback. newDevice clears
 * the saved device id and sets a random ANDROID_ID, so each login() signs in a different player
 * and answers that player's id.
 */
package com.calvonia.adplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;

import java.util.UUID;

public class GameSparksTest extends PluginTestBase {
    /** Waits for the callback named so, takes it out of calls and answers its arguments. */
    private String result(String name) throws InterruptedException {
        // Matching on name + "(" keeps one listener name from matching another that only begins
        // with it.
        boolean called = await(() -> calls.stream().anyMatch(c -> c.startsWith(name + "(")));
        assertTrue(name + " in " + calls, called);
        String call = calls.stream().filter(c -> c.startsWith(name + "(")).findFirst().get();
        // Removing the call lets a later wait on the same name see only a new callback.
        calls.remove(call);
        // The argument text lies between the '(' after the name and the closing ')';
        // "onGSLoginSuccessListener(abc, Ann)" gives "abc, Ann".
        return call.substring(name.length() + 1, call.length() - 1);
    }

    private void newDevice() {
        // Clearing the stored "device_id" makes the next login take its id from the new
        // ANDROID_ID.
        activity.getSharedPreferences("device_id.xml", 0).edit().clear().commit();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, UUID.randomUUID().toString());
    }

    /** Logs a new device in as name; answers the player's id. */
    private String login(String name) throws InterruptedException {
        newDevice();
        AdPlugIn.loginGS(name);
        // The arguments are id and display name split on ", ", so a name containing ", " would
        // split wrongly.
        String[] args = result("onGSLoginSuccessListener").split(", ");
        assertEquals(name, args[1]);
        return args[0];
    }

    private void assertNoGSCall() {
        // Running idle() first lets pending callbacks arrive before checking that none came.
        idle();
        assertTrue(calls.toString(), calls.stream().noneMatch(c -> c.startsWith("onGS")));
    }

    @Test
    public void gameSparksOffByDefaultDoesNothing() throws Exception {
        start();
        newDevice();
        AdPlugIn.loginGS("Ann");
        AdPlugIn.submitGSScore("board", "score", 1);
        AdPlugIn.getAroundMeGSScore("board", "score", 5);
        // With the feature off, calls report neither success nor failure.
        assertNoGSCall();
        assertEquals(0, AdPlugIn.isGSAlreadyLogin());
    }

    @Test
    public void loginGSKeepsDeviceIdAndRenames() throws Exception {
        AdPlugIn.setIsUseGameSparks(true);
        start();
        assertEquals(0, AdPlugIn.isGSAlreadyLogin());
        String id = login("Ann");
        assertEquals(1, AdPlugIn.isGSAlreadyLogin());
        AdPlugIn.changeGSDisplayName("Bob");
        // Renaming succeeds with no arguments; the next login answers the new name.
        assertEquals("", result("onGSChangeNameSuccessListener"));
        // The id saved on first login outlives a changed ANDROID_ID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        AdPlugIn.loginGS("Ann");
        assertEquals(id + ", Bob", result("onGSLoginSuccessListener"));
        // A saved id that is not a UUID: no request.
        activity.getSharedPreferences("device_id.xml", 0).edit().putString("device_id", "junk").commit();
        AdPlugIn.loginGS("Ann");
        assertNoGSCall();
    }

    @Test
    public void gameSparksCallsWithoutLoginFail() throws Exception {
        AdPlugIn.setIsUseGameSparks(true);
        start();
        AdPlugIn.logoutFacebook();
        AdPlugIn.loginGSWithFacebook(); // no Facebook token: no request
        AdPlugIn.changeGSDisplayName("X");
        AdPlugIn.submitGSScore("board", "score", 1);
        AdPlugIn.getAroundMeGSScore("board", "score", 5);
        AdPlugIn.submitGSGameData("save", "slot", "a", "data", "{}");
        AdPlugIn.getGSGameData("load", "slot", "a");
        // Each call made without a login answers its own failure callback with no arguments; the
        // names are used as spelt.
        for (String failed : new String[] {"ChangeName", "SubmitScore", "GetArroundMeScore", "SubmitGameData",
                "GetGameData"}) {
            assertEquals("", result("onGS" + failed + "FailedListener"));
        }
        // After the five failures, no further GameSparks callback arrives, not even for the
        // Facebook login attempt.
        assertNoGSCall();
    }

    @Test
    public void loginGSWithFacebookAfterFacebookLogin() throws Exception {
        AdPlugIn.setIsUseGameSparks(true);
        start();
        AdPlugIn.loginFacebook();
        idle();
        AdPlugIn.loginGSWithFacebook();
        String login = result("onGSLoginSuccessListener");
        // The login answers a player id of word characters, then the Facebook user name.
        assertTrue(login, login.matches("\\w+, " + AdPlugIn.getFacebookUserName()));
        assertEquals(1, AdPlugIn.isGSAlreadyLogin());
        // A new token of the same Facebook user gives the same player.
        AdPlugIn.logoutFacebook();
        AdPlugIn.loginFacebook();
        idle();
        AdPlugIn.loginGSWithFacebook();
        // Same text: the same player id and name come back under the new token.
        assertEquals(login, result("onGSLoginSuccessListener"));
    }

    @Test
    public void scoresRankedAroundMe() throws Exception {
        AdPlugIn.setIsUseGameSparks(true);
        start();
        // A random board name keeps scores from earlier runs out of the ranking.
        String board = "board" + UUID.randomUUID().toString().substring(0, 8);
        String low = login("Low");
        AdPlugIn.submitGSScore(board, "points", 50);
        assertEquals("", result("onGSSubmitScoreSuccessListener"));
        String high = login("High");
        AdPlugIn.submitGSScore(board, "points", 80);
        result("onGSSubmitScoreSuccessListener");
        AdPlugIn.getAroundMeGSScore(board, "points", 10);
        // Entries are ordered by points, highest first with rank 1, each carrying the user id,
        // name, the value under the field named in the request and the rank.
        assertEquals("{\"data\":[{\"userId\":\"" + high + "\",\"userName\":\"High\",\"points\":80,\"rank\":1},"
                + "{\"userId\":\"" + low + "\",\"userName\":\"Low\",\"points\":50,\"rank\":2}]}",
                result("onGSGetArroundMeScoreSuccessListener"));
    }

    @Test
    public void gameDataSavedThenReadAndBadJsonRefused() throws Exception {
        AdPlugIn.setIsUseGameSparks(true);
        start();
        login("Data");
        AdPlugIn.submitGSGameData("save", "slot", "s1", "data", "{\"level\":3}");
        assertEquals("", result("onGSSubmitGameDataSuccessListener"));
        AdPlugIn.getGSGameData("load", "slot", "s1");
        assertEquals("{\"level\":3}", result("onGSGetGameDataSuccessListener"));
        AdPlugIn.getGSGameData("load", "slot", "s2");
        // A slot with no saved data answers the failure callback.
        result("onGSGetGameDataFailedListener");
        // Data that isn't JSON is refused, and no other GameSparks callback follows.
        AdPlugIn.submitGSGameData("save", "slot", "s1", "data", "not json");
        result("onGSSubmitGameDataFailedListener");
        assertNoGSCall();
    }
}
