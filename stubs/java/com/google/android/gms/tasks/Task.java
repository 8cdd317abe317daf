package com.google.android.gms.tasks;

import android.app.Activity;

/** SKELETON stand-in: to be written (issues 7, 8). */
public class Task<TResult> {
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) { return this; }
    public Task<TResult> addOnFailureListener(OnFailureListener listener) { return this; }
    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) { return this; }
    public boolean isSuccessful() { return false; }
    public Exception getException() { return null; }
}
