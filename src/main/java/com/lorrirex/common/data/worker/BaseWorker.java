/*
 * Runs commands either on the caller's thread through invoke, or later through postInvoke, which
 * adds jobs to a bounded per-worker queue. A single drain loop empties that queue on a thread pool
 * shared by every worker. Both paths end in the subclass's work method, and the async flag tells
 * work which path called it. Flags, the queue and the loop reference change only while holding the
 * worker's monitor. The application's user id is captured whenever the stored value is null,
 * meaning at first use and again after stop.
 */
package com.lorrirex.common.data.worker;

import android.content.Context;

import com.lorrirex.common.app.BaseApplication;
import com.lorrirex.common.data.entity.Command;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseWorker {
	private static final int ASYNC_QUEUE_CAPACITY = 10;
	private static final int ASYNC_QUEUE_TIMEOUT = 500;

	private static int CORE_POOL_SIZE = 2;
	private static int MAX_POOL_SIZE = 4;
	private static long KEEP_ALIVE_TIME = 1000;
	private static int POOL_QUEUE_CAPACITY = 1;

	/**
	 * 静态线程池实例对象
	 */
	private static final ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
			TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(
					POOL_QUEUE_CAPACITY), new ThreadPoolExecutor.AbortPolicy());

	private BaseApplication mApp;

	/**
	 * A second overlapping invoke throws IllegalStateException instead of waiting. The
	 * asynchronous path does not check this flag.
	 */
	private volatile boolean mSyncRunning = false;

	/**
	 * 异步工作执行状态
	 */
	private volatile boolean mAsyncRunning = false;

	/**
	 * 异步工作队列
	 */
	private ArrayBlockingQueue<WorkerRunnable> mAsyncQueue = null;

	/**
	 * 异步工作线程实例
	 */
	private volatile WorkerRunnable mAsyncQueueRunnable = null;

	private String mSubmitingCurrentUserId = null;

	public BaseWorker(Context context) {
		this.mApp = (BaseApplication) context.getApplicationContext();
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseApplication> T getApplication() {
		return (T) mApp;
	}

	public abstract byte getType();

	public abstract BaseBuilder getBuilder(String version);

	public abstract BaseParser getParser(String version);

	public abstract BaseProcessor getProcessor(String version);

	public boolean isSyncStopped() {
		synchronized (this) {
			return !mSyncRunning;
		}
	}

	public boolean isAsyncStopped() {
		synchronized (this) {
			return !mAsyncRunning;
		}
	}

	public boolean isStopped() {
		synchronized (this) {
			return !mSyncRunning && !mAsyncRunning;
		}
	}

	/**
	 * remove takes the drain loop off the pool queue if it has not started. Its stop interrupts
	 * its thread if it is running, and because jobs run on that same thread, a job's work in
	 * progress is interrupted too. Pending jobs are marked stopped and the queue is dropped, so
	 * the next postInvoke starts afresh.
	 */
	public void stop() {
		synchronized (this) {
			mSyncRunning = false;
			mAsyncRunning = false;
			mSubmitingCurrentUserId = null;
			if (mAsyncQueueRunnable != null) {
				mThreadPoolExecutor.remove(mAsyncQueueRunnable);
				mAsyncQueueRunnable.stop();
				mAsyncQueueRunnable = null;
			}
			if (mAsyncQueue != null) {
				for (;;) {
					WorkerRunnable runnable = mAsyncQueue.poll();
					if (runnable == null) {
						break;
					}
					runnable.stop();
				}
				mAsyncQueue = null;
			}
		}
	}

	/**
	 * work runs outside the lock so other callers are not blocked. The finally block clears the
	 * flag even when work throws.
	 */
	public <T> T invoke(Command command, Object... args) {
		synchronized (this) {
			if (mSyncRunning) {
				throw new IllegalStateException("Worker is running");
			}
			mSyncRunning = true;
			if (mSubmitingCurrentUserId == null) {
				mSubmitingCurrentUserId = this.mApp.getUserId_2();
			}
		}
		try {
			return this.work(command, false, args);
		} finally {
			synchronized (this) {
				mSyncRunning = false;
			}
		}
	}

	/**
	 * Returns false if the queue is full, the wait is interrupted, or the pool
	 * rejects the drain loop.
	 */
	public boolean postInvoke(Command command, Object... args) {
		synchronized (this) {
			final Command currentCommand = command;
			final Object[] currentParams = args;
			// At start, each job re-checks under the lock that async mode is still on and that it
			// was not stopped, so a job outliving a stop skips work.
			WorkerRunnable runnable = new WorkerRunnable() {
				@Override
				public void run() {
					super.run();
					synchronized (BaseWorker.this) {
						if (!mAsyncRunning || this.isStopped()) {
							return;
						}
					}
					work(currentCommand, true, currentParams);
				}
			};
			// The queue is created lazily. The drain loop, stop and a rejected start set it back
			// to null.
			if (mAsyncQueue == null) {
				mAsyncQueue = new ArrayBlockingQueue<WorkerRunnable>(
						ASYNC_QUEUE_CAPACITY);
			}
			if (mAsyncRunning) {
				boolean success = false;
				try {
					// No wait: the drain loop needs the worker lock, held here, to take a job, so a
					// full queue stays full until this call returns.
					success = mAsyncQueue.offer(runnable, 0,
							TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!success) {
					return false;
				}
			} else {
				// Whenever the flag is false at this point the queue is new or empty, so this
				// offer only fails if the thread is interrupted. On that failure the flag is
				// reset.
				this.mAsyncRunning = true;
				if (this.mSubmitingCurrentUserId == null) {
					this.mSubmitingCurrentUserId = mApp.getUserId_2();
				}
				boolean success = false;
				try {
					success = mAsyncQueue.offer(runnable, ASYNC_QUEUE_TIMEOUT,
							TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!success) {
					this.mAsyncRunning = false;
					return false;
				}
				// The loop takes one job per pass under the lock and runs it outside the lock, so
				// postInvoke can enqueue meanwhile. On an empty queue it clears the flag, the
				// queue and its own reference in one locked step, so the next postInvoke starts a
				// new loop.
				WorkerRunnable queueRunnable = new WorkerRunnable() {
					@Override
					public void run() {
						super.run();
						for (;;) {
							WorkerRunnable runnable = null;
							synchronized (BaseWorker.this) {
								// A stopped loop ends here even when a new run has started since.
								if (!BaseWorker.this.mAsyncRunning || this.isStopped()) {
									break;
								}
								runnable = mAsyncQueue.poll();
								if (runnable == null) {
									BaseWorker.this.mAsyncRunning = false;
									BaseWorker.this.mAsyncQueue = null;
									BaseWorker.this.mAsyncQueueRunnable = null;
									break;
								}
							}
							runnable.run();
						}
					}
				};
				try {
					// The reference is set before execute so that stop can find the loop. If the
					// pool rejects the loop, all three fields are reset and the method returns
					// false through mAsyncRunning.
					mAsyncQueueRunnable = queueRunnable;
					mThreadPoolExecutor.execute(queueRunnable);
				} catch (RejectedExecutionException e) {
					this.mAsyncRunning = false;
					this.mAsyncQueue = null;
					this.mAsyncQueueRunnable = null;
				}
			}
			return this.mAsyncRunning;
		}
	}

	protected abstract <T> T work(Command command, boolean async,
			Object... args);

	/**
	 * Meant for work implementations. It stays null if getUserId_2 returned null when the id was
	 * captured.
	 */
	protected String getSubmitingCurrentUserId() {
		synchronized (this) {
			return mSubmitingCurrentUserId;
		}
	}

	/**
	 * Records the thread running it so that stop can interrupt it. Subclasses call super.run()
	 * first so the thread is known before any work starts. mStopped is volatile so other threads
	 * see the change.
	 */
	private static class WorkerRunnable implements Runnable {
		private Thread mThread = null;
		private volatile boolean mStopped = false;

		@Override
		public void run() {
			mThread = Thread.currentThread();
		}

		public void stop() {
			mStopped = true;
			if (mThread != null) {
				mThread.interrupt();
				mThread = null;
			}
		}

		public boolean isStopped() {
			return mStopped;
		}
	}
}
