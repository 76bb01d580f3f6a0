// Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks): the result of an
// asynchronous call, here only the Firebase Remote Config fetch. Tasks.forResult builds the one
// kind used: a task that is already complete.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    /** The listener is called on the main thread once the task is complete. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
