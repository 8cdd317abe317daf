package com.google.firebase.database;

/** SKELETON stand-in: to be written (issue 8). */
public class FirebaseDatabase {
    public static FirebaseDatabase getInstance() { return new FirebaseDatabase(); }
    public DatabaseReference getReference() { return new DatabaseReference(); }
}
