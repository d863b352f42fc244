// Stand-in for the Facebook SDK's LoginManager: signs the local user in to the in-process Facebook
// (GraphServer) and reports to the login callback on the main looper.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.GraphServer;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Signs the local user in, then reports success. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions are ignored; the SDK rejects publish permissions passed to a read login.
        report(false);
    }

    /** Grants publishing to the signed-in user; with nobody signed in it reports cancel. */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        report(true);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(CallbackManager.LOGIN, callback);
    }

    public void logOut() {
        GraphServer.signOut();
    }

    private void report(final boolean publish) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = publish ? AccessToken.getCurrentAccessToken() : GraphServer.signIn();
                CallbackManager.deliver(CallbackManager.LOGIN, token == null ? null : new LoginResult(token), null);
            }
        });
    }
}
