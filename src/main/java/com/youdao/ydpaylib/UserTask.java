/*
 * Runs background work on one shared daemon thread pool and hands the result back through the main
 * looper. execute calls onPreExecute on the calling thread, submits doInBackground to the pool,
 * and when it returns posts onPostExecute to the main thread. cancel sets a flag that is read at
 * delivery time and cancels the pending Future.
 */
package com.youdao.ydpaylib;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * A small AsyncTask: execute (on the main thread) runs onPreExecute, then doInBackground on a
 * worker thread, then onPostExecute with its result on the main thread. A cancelled task skips
 * onPostExecute.
 */
public abstract class UserTask<Params, Progress, Result> {
    /**
     * A cached pool makes threads as needed and reuses idle ones; daemon threads never keep the
     * JVM from exiting.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "UserTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * volatile because cancel can run on one thread while the posted delivery reads the flag on
     * the main thread.
     */
    private volatile boolean mCancelled;
    private Future<?> mFuture;

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final UserTask<Params, Progress, Result> execute(final Params... params) {
        // Bound to the main looper, so onPostExecute lands there whichever thread called execute.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        onPreExecute();
        mFuture = sExecutor.submit(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the post runs, so a cancel that arrives after
                        // doInBackground returned still drops the result.
                        if (!mCancelled) {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        // Before execute there is no Future and this reports true; the flag still stops a later
        // execute from delivering its result.
        return mFuture == null || mFuture.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mCancelled;
    }
}
