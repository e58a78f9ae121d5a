// Stand-in for Google Play services: only the members this project calls, written from their callers.
package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task, always complete here: a result or an exception.
 */
public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Throws IllegalStateException wrapping the failure when the task failed (the real one
     * throws RuntimeExecutionException).
     */
    public TResult getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
