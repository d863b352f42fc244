// Stand-in for the Facebook SDK's CallbackManager: holds the callbacks registered for login, share
// and invite, and hands them the results the stand-ins post on the main looper.
package com.facebook;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public static final int LOGIN = 0xface, SHARE = 0xface + 1, INVITE = 0xface + 2;
    // Results go to the last manager made, the one the host forwards activity results to.
    private static CallbackManager last;
    private final Map<Integer, FacebookCallback> callbacks = new HashMap<Integer, FacebookCallback>();

    public static class Factory {
        public static CallbackManager create() {
            last = new CallbackManager();
            return last;
        }
    }

    /** Results reach the callbacks directly here, so no activity result is handled. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Replaces the callback for requestCode. */
    public void registerCallback(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    /** Calls the callback for requestCode: onError with error, onCancel for a null result, else onSuccess. */
    @SuppressWarnings("unchecked")
    public static void deliver(int requestCode, Object result, FacebookException error) {
        FacebookCallback callback = last == null ? null : last.callbacks.get(requestCode);
        if (callback == null) {
            Log.w("CallbackManager", "no callback for request " + requestCode);
        } else if (error != null) {
            callback.onError(error);
        } else if (result == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(result);
        }
    }
}
