/*
 * Stand-in for Google Play services (Tasks API), written for this project from its callers.
 * The result of work that completes once, with a result or an exception. Listeners run on the
 * main thread (posted to its Looper) once the task is complete. setResult and setException are
 * how the stand-ins complete it. Tasks of this stand-in are never canceled.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (exception == null)
                listener.onSuccess(result);
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null)
                listener.onFailure(exception);
        });
    }

    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }

    /** Bound to the activity: dropped when the activity has stopped by the time the task completes. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return whenComplete(() -> {
            if (!(activity instanceof LifecycleOwner) || ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
                listener.onComplete(this);
        });
    }

    public void setResult(TResult result) {
        this.result = result;
        finish();
    }

    public void setException(Exception exception) {
        this.exception = exception;
        finish();
    }

    private void finish() {
        complete = true;
        for (Runnable listener : waiting)
            main.post(listener);
        waiting.clear();
    }

    private Task<TResult> whenComplete(Runnable listener) {
        if (complete)
            main.post(listener);
        else
            waiting.add(listener);
        return this;
    }
}
