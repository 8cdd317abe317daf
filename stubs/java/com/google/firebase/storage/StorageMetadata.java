package com.google.firebase.storage;

/** SKELETON stand-in. */
public class StorageMetadata {
    public long getUpdatedTimeMillis() { return 0; }
}
