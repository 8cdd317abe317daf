package com.google.android.gms.tasks;

/** SKELETON stand-in. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
