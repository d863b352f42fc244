/*
 * Drives the plug-in's Play Games calls through the shared start-up and checks their effects two
 * ways: scores and achievements by the exact lines logged under the Games tag, and the leaderboard
 * and achievement screens by the next activity started for result on the test activity. Work these
 * calls post runs only when idle drains the main looper, so each group of calls is followed by
 * idle before its asserts. The first test signs in and uses every call. The second never signs in:
 * scores must leave no log line and the achievements call must show a dialog, while
 * showLeaderboard signs in first and then opens its screen.
 */
package com.calvonia.adplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 12: Play Games sign-in, scores, achievements and their screens. */
public class PlayGamesTest extends PluginTestBase {
    // Games keeps its boards and achievements across tests: each test uses ids of its own.
    private final String board = "board-" + System.nanoTime();
    /**
     * Also the prefix of the "-steps" and "-twice" ids, so all of a test's achievements stay apart
     * from other runs'.
     */
    private final String ach = "ach-" + System.nanoTime();

    /**
     * Whole-message match only: a logged line that merely contains msg does not count.
     */
    private static boolean gamesLogged(String msg) {
        return ShadowLog.getLogsForTag("Games").stream().anyMatch(item -> item.msg.equals(msg));
    }

    /**
     * Takes the next screen off Robolectric's list, or null when none is left, which the
     * signed-out test relies on.
     */
    private IntentForResult nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * A null boardId asserts the leaderboard extra is absent, as for the screen listing every
     * board, since getStringExtra gives null for a missing key.
     */
    private void assertScreen(String action, String boardId) {
        IntentForResult next = nextScreen();
        assertEquals(action, next.intent.getAction());
        assertEquals(boardId, next.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
        assertEquals(9002, next.requestCode);
    }

    @Test
    public void signedInPlayerSubmitsScoreReportsAchievementsAndOpensScreens() throws InterruptedException {
        start();
        AdPlugIn.authenticateLocalPlayer();
        // Sign-in runs on the main looper; the signed-out test shows a score sent before sign-in
        // leaves no log line.
        idle();
        AdPlugIn.submitScoreToCatagory(120, board);
        AdPlugIn.reportAchievement(ach);
        AdPlugIn.reportAchievementIncrement(ach + "-steps", 3);
        idle();
        assertTrue(gamesLogged("leaderboard " + board + " best 120"));
        assertTrue(gamesLogged("achievement " + ach + " unlocked"));
        assertTrue(gamesLogged("achievement " + ach + "-steps steps 3"));
        // two increments from the game's thread before the UI thread runs either
        Thread game = new Thread(() -> {
            AdPlugIn.reportAchievementIncrement(ach + "-twice", 2);
            AdPlugIn.reportAchievementIncrement(ach + "-twice", 3);
        });
        game.start();
        game.join();
        // join makes both increments happen before idle, so both are queued when the UI thread
        // runs; 2 + 3 must appear as one line with 5 steps.
        idle();
        assertTrue(gamesLogged("achievement " + ach + "-twice steps 5"));

        AdPlugIn.showLeaderboard(board);
        assertScreen("com.google.android.gms.games.VIEW_LEADERBOARD", board);
        AdPlugIn.showGameCenter();
        // showGameCenter opens the leaderboard screen without a board id.
        assertScreen("com.google.android.gms.games.VIEW_LEADERBOARD", null);
        AdPlugIn.showAchievements();
        assertScreen("com.google.android.gms.games.VIEW_ACHIEVEMENTS", null);
    }

    @Test
    public void signedOutPlayerGetsAchievementsDialogAndLeaderboardSignsInFirst() {
        start();
        AdPlugIn.onGameCenterStart(); // no automatic sign-in attempts: nobody signs in
        idle();
        AdPlugIn.submitScoreToCatagory(50, board);
        AdPlugIn.showGameCenter();
        AdPlugIn.showAchievements();
        idle();
        // The board id may appear in no Games line at all, not just in a "best" line.
        assertTrue(ShadowLog.getLogsForTag("Games").stream().noneMatch(item -> item.msg.contains(board)));
        // While signed out, neither showGameCenter nor showAchievements may start a screen.
        assertNull(nextScreen());
        assertAchievementsDialog();

        AdPlugIn.showLeaderboard(board);
        idle();
        assertScreen("com.google.android.gms.games.VIEW_LEADERBOARD", board);

        AdPlugIn.onGameCenterStop(); // signs out
        // Without the reset, the latest dialog found could still be the one from the first
        // showAchievements call.
        ShadowAlertDialog.reset();
        AdPlugIn.showAchievements();
        idle();
        assertNull(nextScreen());
        assertAchievementsDialog();
    }

    private void assertAchievementsDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Compared against the string resource, so the message is checked whatever its wording.
        assertEquals(activity.getString(R.string.achievements_not_available), shadowOf(dialog).getMessage().toString());
    }
}
