// Stand-in for the Play Games service: leaderboards and achievements kept in memory;
// calls on a client that is not signed in are refused (logged).
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    private static final String TAG = "Games";

    /**
     * A client that is not signed in is only logged here, and the call is skipped or gives null,
     * whereas Play Games services throw IllegalStateException for a client that is not connected.
     */
    private static boolean refused(GoogleApiClient client, String call) {
        if (!client.isConnected()) {
            Log.w(TAG, call + " refused: not signed in");
            return true;
        }
        return false;
    }

    public static final class Leaderboards {
        public static final String ACTION = "com.google.android.gms.games.VIEW_LEADERBOARD";
        public static final String EXTRA_ID = "com.google.android.gms.games.LEADERBOARD_ID";
        private static final Map<String, Long> best = new HashMap<String, Long>();

        // Keeps the best score per leaderboard.
        public static void submitScore(GoogleApiClient client, String id, long score) {
            if (refused(client, "submitScore")) {
                return;
            }
            Long old = best.get(id);
            if (old == null || score > old) {
                best.put(id, score);
            }
            Log.d(TAG, "leaderboard " + id + " best " + best.get(id));
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String id) {
            if (refused(client, "getLeaderboardIntent")) {
                return null;
            }
            return new Intent(ACTION).putExtra(EXTRA_ID, id);
        }

        // The screen for all leaderboards: same action, no id.
        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            if (refused(client, "getAllLeaderboardsIntent")) {
                return null;
            }
            return new Intent(ACTION);
        }
    }

    public static final class Achievements {
        public static final String ACTION = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
        private static final Set<String> unlocked = new HashSet<String>();
        private static final Map<String, Integer> steps = new HashMap<String, Integer>();

        public static void unlock(GoogleApiClient client, String id) {
            if (refused(client, "unlock")) {
                return;
            }
            unlocked.add(id);
            Log.d(TAG, "achievement " + id + " unlocked");
        }

        // Adds steps to the achievement's count.
        public static void increment(GoogleApiClient client, String id, int numSteps) {
            if (refused(client, "increment")) {
                return;
            }
            Integer old = steps.get(id);
            // Steps add up without any limit here, whereas Play Games caps an incremental
            // achievement at its total steps and unlocks it there.
            steps.put(id, (old == null ? 0 : old) + numSteps);
            Log.d(TAG, "achievement " + id + " steps " + steps.get(id));
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            if (refused(client, "getAchievementsIntent")) {
                return null;
            }
            return new Intent(ACTION);
        }
    }
}
