package com.google.firebase.database;

import java.util.ArrayList;

/** SKELETON stand-in. */
public class DataSnapshot {
    public Iterable<DataSnapshot> getChildren() { return new ArrayList<>(); }
    public <T> T getValue(Class<T> type) { return null; }
}
