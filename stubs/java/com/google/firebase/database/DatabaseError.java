package com.google.firebase.database;

/** Stand-in for Firebase's DatabaseError (stubs/). */
public class DatabaseError {
}
