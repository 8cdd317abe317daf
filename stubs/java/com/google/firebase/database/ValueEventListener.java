package com.google.firebase.database;

/** Stand-in for Firebase's ValueEventListener (stubs/). */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
