/*
 * Stand-in for the AsyncJob library (com.arasthel.asyncjob), which no package registry serves.
 * Only what the app calls is here: a job built with AsyncJobBuilder runs its doAsync action on a
 * background thread, then hands the result to its onResult action on the main thread.
 */
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

public class AsyncJob<JobResult> {

    private AsyncAction<JobResult> action;
    private AsyncResultAction<JobResult> resultAction;

    private AsyncJob() {
    }

    /**
     * Starts the job on a thread of its own.
     */
    public void start() {
        new Thread(() -> {
            final JobResult result = action.doAsync();
            if (resultAction != null) {
                new Handler(Looper.getMainLooper()).post(() -> resultAction.onResult(result));
            }
        }, "AsyncJob").start();
    }

    public interface AsyncAction<ActionResult> {
        ActionResult doAsync();
    }

    public interface AsyncResultAction<ActionResult> {
        void onResult(ActionResult result);
    }

    public static class AsyncJobBuilder<JobResult> {

        private AsyncAction<JobResult> action;
        private AsyncResultAction<JobResult> resultAction;

        public AsyncJobBuilder() {
        }

        public AsyncJobBuilder<JobResult> doInBackground(AsyncAction<JobResult> action) {
            this.action = action;
            return this;
        }

        public AsyncJobBuilder<JobResult> doWhenFinished(AsyncResultAction<JobResult> resultAction) {
            this.resultAction = resultAction;
            return this;
        }

        public AsyncJob<JobResult> create() {
            AsyncJob<JobResult> job = new AsyncJob<>();
            job.action = action;
            job.resultAction = resultAction;
            return job;
        }
    }
}
