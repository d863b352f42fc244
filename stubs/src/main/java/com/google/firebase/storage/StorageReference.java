// Stand-in for a Firebase Storage reference: an object is a file in the bucket folder, its custom
// metadata a properties file beside it (<name>.metadata); all work runs off the main thread.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    final File file;

    StorageReference(File file) {
        this.file = file;
    }

    /**
     * An empty pathString gives this same object here, while Firebase throws
     * IllegalArgumentException.
     */
    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    public Task<StorageMetadata> getMetadata() {
        return new StorageTask<StorageMetadata>() {
            @Override
            StorageMetadata work() throws Exception {
                checkExists();
                StorageMetadata metadata = new StorageMetadata();
                File sidecar = metadataFile();
                if (sidecar.isFile()) {
                    InputStream in = new FileInputStream(sidecar);
                    metadata.custom.load(in);
                    in.close();
                }
                return metadata;
            }
        }.start();
    }

    public FileDownloadTask getFile(final File destination) {
        return (FileDownloadTask) new FileDownloadTask() {
            @Override
            TaskSnapshot work() throws Exception {
                checkExists();
                copy(file, destination);
                return new TaskSnapshot();
            }
        }.start();
    }

    // Copies the file first under a temporary name, and replaces the object (and its metadata)
    // only when the upload was not canceled.
    public UploadTask putFile(final Uri uri, final StorageMetadata metadata) {
        return (UploadTask) new UploadTask() {
            @Override
            TaskSnapshot work() throws Exception {
                File part = new File(file.getPath() + ".part");
                file.getParentFile().mkdirs();
                copy(new File(uri.getPath()), part);
                if (isCanceled()) {
                    part.delete();
                } else {
                    OutputStream out = new FileOutputStream(metadataFile());
                    metadata.custom.store(out, null);
                    out.close();
                    part.renameTo(file);
                }
                return new TaskSnapshot();
            }
        }.start();
    }

    private File metadataFile() {
        return new File(file.getPath() + ".metadata");
    }

    private void checkExists() throws StorageException {
        if (!file.isFile()) {
            throw new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.");
        }
    }
}
