package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Firebase Authentication (stubs/): one instance per process; an anonymous sign-in
 * always succeeds with a new user, who stays the current user.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<Object> signInAnonymously() {
        // Replaces any current user, unlike Firebase, which keeps an anonymous user already signed
        // in.
        currentUser = new FirebaseUser();
        return new Task<Object>(currentUser, null);
    }
}
