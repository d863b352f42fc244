// Stand-in for the BaseGameUtils sample's GameHelper (Play Games sign-in): sign-in is simulated
// in process and always succeeds; the listener hears about it on the main looper.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    private static final String TAG = "GameHelper";
    public static final int CLIENT_GAMES = 1;

    public interface GameHelperListener {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    private final GoogleApiClient client = new GoogleApiClient();
    private GameHelperListener listener;
    private int maxAutoSignInAttempts = 3;
    private int autoSignInAttempts = 0;

    public GameHelper(Activity activity, int clients) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public void setMaxAutoSignInAttempts(int max) {
        maxAutoSignInAttempts = max;
    }

    public void beginUserInitiatedSignIn() {
        signIn();
    }

    // Signs in automatically while automatic attempts remain.
    public void onStart(Activity activity) {
        if (!client.isConnected() && autoSignInAttempts < maxAutoSignInAttempts) {
            autoSignInAttempts++;
            signIn();
        }
    }

    public void onStop() {
        client.disconnect();
    }

    public void disconnect() {
        client.disconnect();
    }

    // Sign-in here needs no resolution screen, so results are only logged.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public boolean isSignedIn() {
        return client.isConnected();
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    private void signIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Sign-in never fails here, so onSignInFailed is never called, unlike real Play
                // Games sign-in.
                client.connect();
                Log.d(TAG, "signed in");
                listener.onSignInSucceeded();
            }
        });
    }
}
