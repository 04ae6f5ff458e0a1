package com.lorrirex.common.file;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

/**
 * Base of the file transfer tasks: the item, the Handler that gets the task's messages, and the
 * running/stopped flags the tasks' loops check. stop() only clears the flag, so doInBackground
 * ends its loop and onPostExecute still runs.
 */
public abstract class AbsFileAsyncTask<P, R> extends AsyncTask<String, P, R> {

    private final FileTransferItem mFileTransferItem;

    private volatile Handler mHandler;

    private volatile boolean mIsRunning = true;

    private volatile boolean mIsStopped = false;

    protected AbsFileAsyncTask(Context context, FileTransferItem item) {
        mFileTransferItem = item;
    }

    public FileTransferItem getFileTransferItem() {
        return mFileTransferItem;
    }

    public String getFileGuid() {
        return mFileTransferItem.getGuid();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void setRunning(boolean running) {
        mIsRunning = running;
    }

    public boolean isStopped() {
        return mIsStopped;
    }

    public void stop() {
        mIsStopped = true;
        mIsRunning = false;
    }
}
