package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage (stubs/): objects are files under one local folder, named by the
 * system property "fontio.firebase" (else java.io.tmpdir + "/fontio-firebase"), which the database
 * stand-in shares.
 */
public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The folder that holds the stored objects and the database file. */
    public static File folder() {
        // Firebase Storage has no folder method; here it places every object and the database file
        // on local disk.
        return new File(System.getProperty("fontio.firebase",
                System.getProperty("java.io.tmpdir") + "/fontio-firebase"));
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
