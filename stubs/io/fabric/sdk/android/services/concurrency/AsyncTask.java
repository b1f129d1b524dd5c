// Stand-in for Fabric's io.fabric.sdk.android.services.concurrency.AsyncTask: a working async task.
// The members the app calls (doInBackground, execute, cancel) come from the platform's AsyncTask,
// which runs doInBackground on a background thread.
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
