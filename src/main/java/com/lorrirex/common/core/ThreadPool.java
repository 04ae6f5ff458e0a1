/*
 * Runs background work on one shared cached pool, which reuses idle threads and creates new ones
 * with no upper bound.
 */
package com.lorrirex.common.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 共享线程池
 */
public class ThreadPool {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** 在后台线程执行 */
    public static void queueWork(Runnable work) {
        EXECUTOR.execute(work);
    }
}
