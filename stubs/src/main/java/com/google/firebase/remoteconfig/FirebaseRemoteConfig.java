// Stand-in for Firebase Remote Config (a cloud service): the published config is a JSON object in
// the file the system property firebase.remoteconfig.file names (unset: an empty config).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();
    // Values as strings, as Remote Config serves them; fetched is null until a fetch succeeds.
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<String, String>();

    /**
     * No FirebaseApp is needed here, unlike Firebase, whose getInstance throws
     * IllegalStateException without an initialized default app.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return info;
    }

    // Reads the published config off the main thread; cacheExpiration is not applied, every
    // fetch reads the file.
    public Task<Void> fetch(long cacheExpiration) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<Void>();
        new Thread() {
            @Override
            public void run() {
                try {
                    Map<String, String> values = new HashMap<String, String>();
                    String name = System.getProperty("firebase.remoteconfig.file");
                    if (name != null) {
                        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(name).toPath()), "UTF-8"));
                        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            values.put(key, json.getString(key));
                        }
                    }
                    synchronized (FirebaseRemoteConfig.this) {
                        fetched = values;
                    }
                    source.setResult(null);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }.start();
        return source.getTask();
    }

    // Makes the last fetched config active; false when nothing new was fetched.
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(active.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
