package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/** SKELETON stand-in. */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    public UploadTask(TaskSnapshot snapshot, Exception exception) {
        super(snapshot, exception);
    }

    public static class TaskSnapshot {
        public Uri getDownloadUrl() { return null; }
    }
}
