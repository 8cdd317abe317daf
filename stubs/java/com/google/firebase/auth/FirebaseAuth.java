package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/** SKELETON stand-in: to be written (issue 7). */
public class FirebaseAuth {
    public static FirebaseAuth getInstance() { return new FirebaseAuth(); }
    public FirebaseUser getCurrentUser() { return null; }
    public Task<Object> signInAnonymously() { return new Task<>(null, null); }
}
