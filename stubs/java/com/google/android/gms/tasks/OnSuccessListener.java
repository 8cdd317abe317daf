package com.google.android.gms.tasks;

/** SKELETON stand-in. */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
