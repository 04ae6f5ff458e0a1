package com.lorrirex.common.util.cache.image;

import android.os.AsyncTask;

/**
 * The background task type of {@link ImageWorker}: the platform AsyncTask (execute, cancel,
 * isCancelled, doInBackground, onPostExecute and onCancelled on the UI thread).
 */
public abstract class ImageAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
}
