package com.google.firebase.auth;

/** Stand-in for Firebase's signed-in user (stubs/): each anonymous sign-in makes a new one. */
public class FirebaseUser {
}
