/*
 * Wraps a GameHelper for Google Play Games sign-in, leaderboards and achievements through one
 * shared instance. initialize must run before any other method, because every call uses the
 * activity and the helper it sets up. connect and disconnect start and stop the helper's
 * connection, and onActivityResult must be forwarded so the helper sees sign-in results. A
 * leaderboard requested while signed out is remembered, sign-in is started, and the listener opens
 * it once sign-in succeeds. Score submits and achievement updates run on the UI thread and are
 * skipped when the player is not signed in. All screens open with request code 9002.
 */
package com.calvonia.adplugin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.google.example.games.basegameutils.GameHelper;

import java.util.HashMap;
import java.util.Map;

public class PlayGamesManager {

    private static PlayGamesManager instance = null;
    private Activity activity = null;    

    private GameHelper gameHelper = null;
    /**
     * Set by showLeaderboard when signed out; cleared once the listener opens the leaderboard, or
     * when sign-in fails.
     */
    private boolean showLeaderboardPending = false;
    private String pendingLeaderboardId = "";

    /**
     * Holds the most recent score per leaderboard id, since each submit overwrites the previous
     * one.
     */
    private Map<String, Integer> pendingScores = new HashMap<String, Integer>();
    /**
     * Holds the most recent step count per achievement, overwritten on each call rather than added
     * up.
     */
    private Map<String, Integer> achievementSteps = new HashMap<String, Integer>();
    
    /**
     * Needs the activity that initialize sets.
     */
    private final String getStringResource(int id) {
        return activity.getResources().getString(id);
    }

    public static PlayGamesManager getInstance() {
        if(instance == null) {
            instance = new PlayGamesManager();
        }
        return instance;
    }     
    
    public void initialize(Activity aActivity) {

        activity = aActivity;
        gameHelper = new GameHelper(activity, GameHelper.CLIENT_GAMES);            

        GameHelper.GameHelperListener signInListener = new GameHelper.GameHelperListener() {
            @Override
            public void onSignInSucceeded() {
                System.out.println("<=============>onSignInSucceeded");
                if(showLeaderboardPending) {
                    activity.runOnUiThread(new Runnable() { 
                        @Override
                        public void run() {
                            activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(), pendingLeaderboardId), 9002);
                        }
                    });
                    // Cleared right after the screen is scheduled, so a later sign-in does not
                    // open it a second time.
                    showLeaderboardPending = false;
                }
            }
            
            @Override
            public void onSignInFailed() {
                System.out.println("<============>onSignInFailed");
                showLeaderboardPending = false;
            }
        };
        
        gameHelper.setup(signInListener);
        // With zero automatic attempts, sign-in starts only through signIn().
        gameHelper.setMaxAutoSignInAttempts(0);     
    }

    public void signIn() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Run on the UI thread because callers may be on another thread.
                gameHelper.beginUserInitiatedSignIn();    
            }
        });  
    }
    
    public void connect() {
        gameHelper.onStart(activity);
    }
    
    public void disconnect() {
        gameHelper.onStop();
        gameHelper.disconnect();
    }
    
    public void onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
        gameHelper.onActivityResult(aRequestCode, aResultCode, aIntent);
    }    
    
    public void submitScore(final int aScore, final String leaderboardId) {
        pendingScores.put(leaderboardId, aScore);
        activity.runOnUiThread(new Runnable() { 
            @Override
            public void run() {
                if(gameHelper.isSignedIn()) {
                    // If the player is not signed in, the score is not sent.
                    Games.Leaderboards.submitScore(gameHelper.getApiClient(), leaderboardId, aScore);
                }
            }
        }); 
    }
    
    public void showLeaderboard(String aId) {
        if(gameHelper.isSignedIn()) {
            // Unlike the score and achievement calls, this starts the activity on the calling
            // thread.
            activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(), aId), 9002);                       
        } else {
            pendingLeaderboardId = aId;
            showLeaderboardPending = true;
            // The leaderboard opens later from onSignInSucceeded, and only if sign-in succeeds.
            signIn();
        }
    }

    public void showAllLeaderboards() {
        if(gameHelper.isSignedIn()) {
            activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), 9002);
        } else {
            // When signed out, only a log line is written and no sign-in is started.
            System.out.println("Can't Show Leaderboard!");
        }
    }
    
    public void unlockAchievement(final String aAchievementId) {
        activity.runOnUiThread(new Runnable() { 
            @Override
            public void run() {
                if(gameHelper.isSignedIn()) {
                    Games.Achievements.unlock(gameHelper.getApiClient(), aAchievementId);
                }
            }
        });
    }
    
    public void incrementAchievement(final String aAchievementId, final int aSteps) {
        achievementSteps.put(aAchievementId, aSteps);
        activity.runOnUiThread(new Runnable() { 
            @Override
            public void run() {
                if(gameHelper.isSignedIn()) {
                    // Sends aSteps as the amount to add to the achievement.
                    Games.Achievements.increment(gameHelper.getApiClient(), aAchievementId, aSteps);
                }
            }
        });
    }
    
    public void showAchievements() {
        if(gameHelper.isSignedIn()) {
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), 9002);                       
        } else {
            activity.runOnUiThread(new Runnable() { 
                @Override
                public void run() {
                    // Shows a dialog with the achievements_not_available string in place of the
                    // achievements screen.
                    BaseGameUtils.makeSimpleDialog(activity, getStringResource(R.string.achievements_not_available)).show();  
                }
            });
        }
    }
}
