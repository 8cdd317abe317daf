package com.google.firebase.database;

/** SKELETON stand-in. */
public class DatabaseError {
}
