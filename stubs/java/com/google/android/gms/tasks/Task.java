// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Task): the result of an
// operation. The Firebase stand-ins only hand out tasks that are already complete (Tasks.forResult).
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    /** The listener is called on the main thread once the task is complete. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
