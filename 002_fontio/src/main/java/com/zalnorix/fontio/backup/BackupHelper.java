/*
 * Hashes a device id into a storage key, then uploads each file of a local folder as its own
 * asynchronous task under that key in the default Firebase Storage bucket. The key must reach
 * setBackupKey before startBackup, which reads it. Each successful upload records its metadata in
 * a static field, which getBackupMetadata returns.
 */
package com.zalnorix.fontio.backup;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;

/** Uploads the backup folder to cloud storage under a key derived from the device id. */
public class BackupHelper {
    /** The metadata of the last upload in this process. */
    private static StorageMetadata lastMetadata;
    /**
     * Null until setBackupKey runs. startBackup uses it as the top folder name.
     */
    private String backupKey;

    /** The SHA-256 of the device id, in lowercase hex, so the id itself is never uploaded. */
    public String toBackupKey(String deviceId) {
        try {
            StringBuilder key = new StringBuilder();
            // %02x writes each byte as two hex digits, counting negative bytes as unsigned, so -1
            // gives "ff" and 10 gives "0a". The 32 digest bytes make 64 characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(deviceId.getBytes("UTF-8"))) {
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (Exception e) {
            // The checked exceptions from getInstance and getBytes, and the NullPointerException
            // of a null id, are all rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    public void setBackupKey(String key) {
        backupKey = key;
    }

    /** Uploads every file of watchPath to "key/file name". */
    public void startBackup(final Context context, String watchPath) {
        File[] files = new File(watchPath).listFiles();
        // listFiles gives null when watchPath is not a readable folder, and then nothing is
        // uploaded and no toast shows.
        if (files == null) {
            return;
        }
        StorageReference folder = FirebaseStorage.getInstance().getReference().child(backupKey);
        for (File file : files) {
            try {
                // A subfolder makes FileInputStream throw FileNotFoundException, which is rethrown
                // unchecked and ends the loop. Uploads that already started keep running.
                folder.child(file.getName()).putStream(new FileInputStream(file))
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot snapshot) {
                                // Uploads finish in any order, so the field keeps the last success
                                // to arrive, across every instance.
                                lastMetadata = snapshot.getMetadata();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // Each failed file shows its own toast.
                                Toast.makeText(context, "Backup failed", Toast.LENGTH_SHORT).show();
                            }
                        });
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The metadata of the last upload, or null when nothing was uploaded. */
    public StorageMetadata getBackupMetadata() {
        return lastMetadata;
    }
}
