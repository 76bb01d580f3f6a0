// Stand-in for com.google.android.play.core.tasks.Task (Play Core library): the result of an
// operation of a Play service. Listeners are told on the main thread.
package com.google.android.play.core.tasks;

public abstract class Task<ResultT> {
    public abstract boolean isComplete();

    /** True when the task finished without an exception. */
    public abstract boolean isSuccessful();

    /** The result of a successful task; throws for an unfinished or failed one. */
    public abstract ResultT getResult();

    /** The exception of a failed task, or null. */
    public abstract Exception getException();

    /** listener is told once the task has finished (later, on the main thread). */
    public abstract Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener);
}
