package com.zalnorix.fontio.backup;

import android.content.Context;

import com.google.firebase.storage.StorageMetadata;

/** SKELETON: to be written (issue 7). */
public class BackupHelper {
    public String toBackupKey(String deviceId) { return deviceId; }
    public void setBackupKey(String key) { }
    public void startBackup(Context context, String watchPath) { }
    public StorageMetadata getBackupMetadata() { return null; }
}
