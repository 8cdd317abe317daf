package com.google.firebase.storage;

/** SKELETON stand-in: to be written (issues 7, 8). */
public class FirebaseStorage {
    public static FirebaseStorage getInstance() { return new FirebaseStorage(); }
    public StorageReference getReference() { return new StorageReference(); }
}
