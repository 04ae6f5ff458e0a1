/*
 * Tests LangTextStepDeleteOnTouchListener, which runs an Action repeatedly while a view is
 * pressed. The action appends a timestamp to times, and the test feeds DOWN, UP and CANCEL events,
 * then pumps the main looper in real time. It then checks how many times the action ran and how
 * the gaps between runs shrink. The Fast listener is reused for two presses, so stop() is called
 * at the end to leave no repeat pending.
 */
package com.lorrirex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lorrirex.common.core.Action;
import com.lorrirex.common.enums.MiusSpeed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LangTextStepDeleteOnTouchListenerTest {
    /**
     * Times are milliseconds taken from System.nanoTime, a monotonic clock, so gaps between
     * entries can be compared.
     */
    private final List<Long> times = new CopyOnWriteArrayList<>();
    private final View view = new View(RuntimeEnvironment.getApplication());

    private LangTextStepDeleteOnTouchListener listener(MiusSpeed mode) {
        LangTextStepDeleteOnTouchListener listener = new LangTextStepDeleteOnTouchListener(new Action().new Void() {
            @Override
            public void invoke() {
                times.add(System.nanoTime() / 1000000);
            }
        });
        listener.setMode(mode);
        return listener;
    }

    private void touch(LangTextStepDeleteOnTouchListener listener, int action) {
        // onTouch must return true for every action, consuming the event.
        assertTrue(listener.onTouch(view, MotionEvent.obtain(0, 0, action, 0, 0, 0)));
    }

    /** Runs the main looper, where the action runs, for the given time. */
    private static void pump(long millis) throws InterruptedException {
        // Idles every 5 ms until the wall-clock time has passed, so repeats due within that time
        // get a chance to run; counts are therefore lower bounds, not exact.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void repeatsFasterWhilePressedOnceMoreOnReleaseAndStops() throws Exception {
        // Fast: steps from 191 ms down by 9 ms each.
        LangTextStepDeleteOnTouchListener fast = listener(MiusSpeed.Fast);
        touch(fast, MotionEvent.ACTION_DOWN);
        pump(2300);
        int n = times.size();
        assertTrue(String.valueOf(times), n >= 12);
        // With gaps of 191, 182, 173 ms and so on, the twelfth gap is 92 ms, under half the first,
        // after about 1.7 s of the 2.3 s pumped.
        assertTrue(String.valueOf(times), times.get(n - 1) - times.get(n - 2) < (times.get(1) - times.get(0)) / 2);
        touch(fast, MotionEvent.ACTION_UP);
        pump(300);
        int released = times.size();
        // Release runs the action once more, and the next 300 ms add nothing, so repeating has
        // stopped.
        assertTrue(released > n);
        pump(300);
        assertEquals(released, times.size());

        // Slow: the first repeat would come after 382 ms, so a tap runs the action once and
        // stop() ends a press without it.
        times.clear();
        LangTextStepDeleteOnTouchListener slow = listener(MiusSpeed.Slow);
        touch(slow, MotionEvent.ACTION_DOWN);
        pump(100);
        touch(slow, MotionEvent.ACTION_UP);
        pump(500);
        // The single entry comes from the release, since the press alone ran nothing within 100
        // ms.
        assertEquals(1, times.size());
        touch(slow, MotionEvent.ACTION_DOWN);
        // stop() in the middle of a press gives neither the release run nor any repeat over the
        // next 500 ms.
        slow.stop();
        pump(500);
        assertEquals(1, times.size());

        // A press the system cancels before any move stops repeating.
        times.clear();
        touch(fast, MotionEvent.ACTION_DOWN);
        pump(100);
        touch(fast, MotionEvent.ACTION_CANCEL);
        pump(300);
        int cancelled = times.size();
        pump(500);
        // After CANCEL the count stays frozen, so no repeat is left scheduled.
        assertEquals(cancelled, times.size());
        fast.stop();
    }
}
