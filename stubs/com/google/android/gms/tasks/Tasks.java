// Stand-in for Google Play services: only the members this project calls, written from their callers.
package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Tasks: completed tasks.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
