// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Google Play services tasks): told
// when a Task is complete, whether it succeeded or not.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
