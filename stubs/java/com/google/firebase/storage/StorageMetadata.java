package com.google.firebase.storage;

/** Stand-in for Firebase's StorageMetadata (stubs/): the time a stored object was last written. */
public class StorageMetadata {
    /**
     * Firebase's metadata also has name, size and content type; only the time is kept here.
     */
    private final long updatedTimeMillis;

    StorageMetadata(long updatedTimeMillis) {
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }
}
