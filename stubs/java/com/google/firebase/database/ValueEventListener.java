package com.google.firebase.database;

/** SKELETON stand-in. */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
