/*
 * Stand-in for Google Play services' Task: the outcome of an operation, a result or an exception.
 * The stand-in operations settle their tasks before handing them out (see {@link Tasks}); each
 * completion listener is called on the main thread, as the real one is by default.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /**
     * The result of a successful task; a failed task throws with its exception as the cause.
     */
    public abstract TResult getResult();

    /**
     * The failure, or null when the task succeeded.
     */
    public abstract Exception getException();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
