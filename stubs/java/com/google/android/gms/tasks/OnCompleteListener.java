package com.google.android.gms.tasks;

/** SKELETON stand-in. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
