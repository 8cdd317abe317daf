package com.google.firebase.storage;

import java.io.InputStream;

/** SKELETON stand-in. */
public class StorageReference {
    public StorageReference child(String path) { return this; }
    public UploadTask putStream(InputStream stream) { return new UploadTask(null, null); }
}
