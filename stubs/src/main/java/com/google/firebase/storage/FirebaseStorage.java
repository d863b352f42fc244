// Stand-in for Firebase Storage (a cloud service): the bucket is a folder on this machine, named
// by the system property firebase.storage.dir (unset: firebase-storage under the app's files dir).
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    /**
     * Needs no FirebaseApp, while Firebase throws without one.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    // The bucket's root; the default folder comes from the running Application.
    public StorageReference getReference() {
        String dir = System.getProperty("firebase.storage.dir");
        return new StorageReference(dir != null ? new File(dir)
                : new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage"));
    }
}
