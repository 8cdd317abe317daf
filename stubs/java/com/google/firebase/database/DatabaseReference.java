package com.google.firebase.database;

/** SKELETON stand-in. */
public class DatabaseReference {
    public DatabaseReference child(String path) { return this; }
    public void setValue(Object value) { }
    public ValueEventListener addValueEventListener(ValueEventListener listener) { return listener; }
    public void addListenerForSingleValueEvent(ValueEventListener listener) { }
    public ChildEventListener addChildEventListener(ChildEventListener listener) { return listener; }
}
