/*
 * Checks BaseWorker's two ways of running jobs, using a test Worker whose processor records each
 * job. invoke runs a job on the calling thread and refuses a second one while one is running.
 * postInvoke queues jobs for a background loop that runs them one at a time, in order. stop
 * interrupts the running job and drops the queue. The processor returns the thread it ran on, and
 * counters track how many jobs run at once.
 */
package com.lorrirex.common.data.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.lorrirex.common.app.TestApplication;
import com.lorrirex.common.data.entity.Command;
import com.lorrirex.common.data.entity.RespondData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class BaseWorkerTest {
    private static final Command JOB = new Command((byte) 9, (short) 1);

    /**
     * A caller's worker: work() hands each job to its processor, which records it. A job's
     * arguments are its name and, optionally, a latch it waits on.
     */
    static class Worker extends BaseWorker {
        /**
         * Synchronized because jobs record here from callers' threads and from the background
         * loop.
         */
        final List<String> mDone = Collections.synchronizedList(new ArrayList<String>());
        final AtomicInteger mRunning = new AtomicInteger();
        /**
         * The highest count mRunning has reached; the test expects 1, showing that jobs never
         * overlap.
         */
        volatile int mMostRunning;

        private final BaseProcessor mProcessor = new BaseProcessor(this) {
            @Override
            public String getVersion() {
                return "1";
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> T execute(Command command, boolean async, RespondData respondData, Object... args) {
                mMostRunning = Math.max(mMostRunning, mRunning.incrementAndGet());
                try {
                    // A latch as second argument holds the job until the test releases it or it is
                    // interrupted; otherwise the job sleeps 100 ms, long enough for overlap to
                    // show if queued jobs ran in parallel.
                    if (args.length > 1) {
                        ((CountDownLatch) args[1]).await();
                    } else {
                        Thread.sleep(100);
                    }
                    mDone.add(args[0] + (async ? " async" : " sync"));
                } catch (InterruptedException e) {
                    mDone.add(args[0] + " interrupted");
                } finally {
                    mRunning.decrementAndGet();
                }
                // Returning the current thread lets the test see which thread invoke ran the job
                // on.
                return (T) Thread.currentThread();
            }
        };

        Worker(Context context) {
            super(context);
        }

        @Override
        public byte getType() {
            return 9;
        }

        @Override
        public BaseBuilder getBuilder(String version) {
            return null;
        }

        @Override
        public BaseParser getParser(String version) {
            return null;
        }

        @Override
        public BaseProcessor getProcessor(String version) {
            return mProcessor;
        }

        @Override
        protected <T> T work(Command command, boolean async, Object... args) {
            // Hands the job straight to the version "1" processor with a fresh RespondData.
            return getProcessor("1").execute(command, async, new RespondData(), args);
        }
    }

    /**
     * Polls every 20 ms and fails with the given message once 5 seconds have passed.
     */
    private static void awaitTrue(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    @Test
    public void invokeRunsHerePostInvokeQueuesInOrderAndStopDropsTheQueue() throws Exception {
        final Worker worker = new Worker(RuntimeEnvironment.getApplication());
        // invoke runs the job on the calling thread and returns the processor's result.
        assertSame(Thread.currentThread(), worker.invoke(JOB, "a"));

        final CountDownLatch gate = new CountDownLatch(1);
        Thread other = new Thread() {
            @Override
            public void run() {
                worker.invoke(JOB, "b", gate);
            }
        };
        other.start();
        // Waits until b is inside the processor, so the next invoke overlaps with it.
        awaitTrue("b never ran", () -> worker.mRunning.get() == 1);
        try {
            // A second invoke while b is blocked on its latch must throw IllegalStateException.
            worker.invoke(JOB, "c");
            fail("a second concurrent invoke ran");
        } catch (IllegalStateException expected) {
        }
        gate.countDown();
        other.join();

        assertTrue(worker.postInvoke(JOB, "1"));
        assertTrue(worker.postInvoke(JOB, "2"));
        assertTrue(worker.postInvoke(JOB, "3"));
        // isAsyncStopped is expected to turn true once the loop has drained the queue.
        awaitTrue("the queue never ran out", worker::isAsyncStopped);
        assertEquals(Arrays.asList("a sync", "b sync", "1 async", "2 async", "3 async"), worker.mDone);
        assertEquals(1, worker.mMostRunning);

        // stop() interrupts the running job and drops the queued ones.
        worker.mDone.clear();
        // Job 4 waits on a latch that is never counted down, so only an interrupt can end it.
        assertTrue(worker.postInvoke(JOB, "4", new CountDownLatch(1)));
        assertTrue(worker.postInvoke(JOB, "5"));
        awaitTrue("4 never ran", () -> worker.mRunning.get() == 1);
        worker.stop();
        awaitTrue("4 was not interrupted", () -> !worker.mDone.isEmpty());
        // Waits long enough that job 5 would have been recorded if stop had not dropped it.
        Thread.sleep(300);
        assertEquals(Arrays.asList("4 interrupted"), worker.mDone);
        assertTrue(worker.isStopped());

        // A run posted right after stop, before the stopped loop looks again, is its own loop's alone.
        worker.mDone.clear();
        assertTrue(worker.postInvoke(JOB, "6", new CountDownLatch(1)));
        awaitTrue("6 never ran", () -> worker.mRunning.get() == 1);
        CountDownLatch gate7 = new CountDownLatch(1);
        // stop and both posts run while the test holds the worker's monitor, so 7 and 8 are queued
        // before the loop that was running 6 can look again.
        synchronized (worker) {
            worker.stop();
            assertTrue(worker.postInvoke(JOB, "7", gate7));
            assertTrue(worker.postInvoke(JOB, "8"));
        }
        // Job 7 stays blocked for 300 ms, time in which the old loop could run 8 out of turn; the
        // expected list shows 7 and then 8, both run by the new loop.
        Thread.sleep(300);
        gate7.countDown();
        awaitTrue("the new run never ended", worker::isAsyncStopped);
        assertEquals(Arrays.asList("6 interrupted", "7 async", "8 async"), worker.mDone);
    }
}
