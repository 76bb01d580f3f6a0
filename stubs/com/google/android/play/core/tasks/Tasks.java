// Stand-in helper of the Play Core task API: makes tasks that have already finished.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Builds already finished tasks; a failed one's getResult throws IllegalStateException around its
 * exception, and each listener is posted to the main thread.
 */
public final class Tasks {
    private Tasks() {
    }

    /** A task that has finished successfully with result. */
    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        return new FinishedTask<>(result, null);
    }

    /** A task that has failed with exception. */
    public static <ResultT> Task<ResultT> forException(Exception exception) {
        return new FinishedTask<>(null, exception);
    }

    private static final class FinishedTask<ResultT> extends Task<ResultT> {
        private final ResultT result;
        private final Exception exception;

        FinishedTask(ResultT result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public ResultT getResult() {
            if (exception != null) {
                throw new IllegalStateException("task failed", exception);
            }
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        @Override
        public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
            return this;
        }
    }
}
