// Stand-in for Firebase Storage's task: a real gms Task that runs work() on its own thread and
// delegates to a TaskCompletionSource, so listeners run on the main thread; cancel() fails it
// with ERROR_CANCELED as the SDK does.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public abstract class StorageTask<T> extends Task<T> {
    private final TaskCompletionSource<T> source = new TaskCompletionSource<T>();
    private volatile boolean canceled;

    // The work; an exception that is not a StorageException fails the task as ERROR_UNKNOWN.
    abstract T work() throws Exception;

    StorageTask<T> start() {
        new Thread() {
            @Override
            public void run() {
                try {
                    source.trySetResult(work());
                } catch (Exception e) {
                    source.trySetException(e instanceof StorageException ? e
                            : new StorageException(StorageException.ERROR_UNKNOWN, e.toString()));
                }
            }
        }.start();
        return this;
    }

    // Copies from into to, stopping early once the task is canceled.
    void copy(File from, File to) throws Exception {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Cancellation is checked only between 8192-byte chunks, so the chunk being read still
            // gets written, and a canceled copy leaves the partial file at to.
            while (!canceled && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    // True when the task was still running and is now canceled.
    public boolean cancel() {
        // Canceling only fails the task, and work() keeps running until it checks canceled, as
        // copy() does. Whatever work() returns or throws after that is dropped, because
        // trySetResult and trySetException do nothing once the source is already failed.
        canceled = source.trySetException(
                new StorageException(StorageException.ERROR_CANCELED, "The operation was cancelled."));
        return canceled;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }

    @Override
    public T getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        return source.getTask().getResult(type);
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    @Override
    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return this;
    }
}
