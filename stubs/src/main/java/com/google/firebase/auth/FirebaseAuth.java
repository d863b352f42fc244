// Stand-in for Firebase Auth (a sign-in service): anonymous sign-in succeeds, a credential with an
// empty token fails, and the signed-in user is kept in memory for the process.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (TextUtils.isEmpty(credential.token)) {
            TaskCompletionSource<AuthResult> source = new TaskCompletionSource<AuthResult>();
            source.setException(new IllegalArgumentException("The supplied auth credential is empty"));
            return source.getTask();
        }
        return signIn(credential.provider + ":" + UUID.randomUUID());
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn("anonymous:" + UUID.randomUUID());
    }

    // Makes a new user current; listeners run on the main thread as the tasks package does.
    private Task<AuthResult> signIn(String uid) {
        FirebaseUser user = new FirebaseUser(uid);
        synchronized (this) {
            currentUser = user;
        }
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<AuthResult>();
        // The task is already complete on return; real sign-in finishes later over the network.
        source.setResult(new AuthResult(user));
        return source.getTask();
    }
}
