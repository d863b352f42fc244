// Stand-in for Firebase Analytics (an analytics server): keeps the events and user properties it
// is sent, in order, and logs each one.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    // "event <name> <params>" and "property <name>=<value>" lines, oldest first.
    private final List<String> sent = new ArrayList<String>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        record("event " + name + " " + params);
    }

    public synchronized void setUserProperty(String name, String value) {
        record("property " + name + "=" + value);
    }

    private void record(String line) {
        sent.add(line);
        Log.d("FirebaseAnalytics", line);
    }
}
