package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

/** Stand-in for Firebase's FileDownloadTask (stubs/): a download already finished, or failed. */
public class FileDownloadTask extends Task<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(TaskSnapshot snapshot, Exception exception) {
        super(snapshot, exception);
    }

    /**
     * Empty, unlike Firebase's snapshot, which reports byte counts.
     */
    public static class TaskSnapshot {
    }
}
