// Stand-in for Firebase Storage's upload task: copies a local file into an object.
package com.google.firebase.storage;

/**
 * Its TaskSnapshot is empty here, while Firebase's reports bytes transferred.
 */
public abstract class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    // The finished upload's state.
    public class TaskSnapshot {
    }
}
