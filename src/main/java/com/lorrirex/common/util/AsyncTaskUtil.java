/*
 * Starts an AsyncTask on a caller-chosen executor instead of the default serial one, passing no
 * arguments.
 */
package com.lorrirex.common.util;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * AsyncTask 工具
 */
public class AsyncTaskUtil {

    /** 在指定线程池上执行任务(无参数) */
    public static void execute(AsyncTask<String, ?, ?> task, Executor executor) {
        task.executeOnExecutor(executor);
    }
}
