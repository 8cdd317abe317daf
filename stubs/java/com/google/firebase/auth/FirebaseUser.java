package com.google.firebase.auth;

/** SKELETON stand-in. */
public class FirebaseUser {
}
