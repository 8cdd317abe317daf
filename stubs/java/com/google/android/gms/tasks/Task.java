package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for Google Play services' Task (stubs/): the stand-ins finish their work before they
 * hand a task back, so a task is already complete, and each listener is called at once, on the
 * caller's thread.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    /** A task that succeeded with result, or failed with exception when that is not null. */
    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Returns result even for a failed task, unlike Play services, where getResult throws
     * RuntimeExecutionException after a failure.
     */
    public TResult getResult() {
        return result;
    }
}
