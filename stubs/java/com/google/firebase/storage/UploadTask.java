package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.io.File;

/** Stand-in for Firebase's UploadTask (stubs/): an upload already finished, or failed. */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    UploadTask(TaskSnapshot snapshot, Exception exception) {
        super(snapshot, exception);
    }

    /** The stored object's file. */
    public static class TaskSnapshot {
        private final File file;

        TaskSnapshot(File file) {
            this.file = file;
        }

        /**
         * Gives a file: Uri of the local copy, where Firebase gives an https download URL.
         */
        public Uri getDownloadUrl() {
            return Uri.fromFile(file);
        }

        public StorageMetadata getMetadata() {
            return new StorageMetadata(file.lastModified());
        }
    }
}
