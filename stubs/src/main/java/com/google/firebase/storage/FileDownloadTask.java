// Stand-in for Firebase Storage's download task: copies an object into a local file.
package com.google.firebase.storage;

/**
 * Its TaskSnapshot is empty here, while Firebase's reports bytes transferred.
 */
public abstract class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    // The finished download's state.
    public class TaskSnapshot {
    }
}
