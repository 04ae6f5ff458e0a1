/*
 * Touch listener that repeats an action while a view is held down, firing faster the longer the
 * press lasts. ACTION_DOWN starts a MiusThread that loops while mIsOnLongClick is true, each time
 * sleeping and then posting message 1 to TimeHandler, which runs mAction on the thread where the
 * listener was built. Release or cancel, or an unrecognised event arriving after a down and a
 * move, clears the flag, posts one last message and interrupts the thread. setMode must be called
 * before the first touch, because onTouchChange throws while the mode is still Unknow.
 */
package com.lorrirex.common.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.lorrirex.common.core.Action;
import com.lorrirex.common.enums.MiusSpeed;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class LangTextStepDeleteOnTouchListener implements View.OnTouchListener {
    /**
     * Written by the UI thread and read in MiusThread's loop; clearing it ends the repeat loop.
     */
    private boolean mIsOnLongClick = false;
    private MiusThread mMiusThread;

    private MiusSpeed mMiuSpeed = MiusSpeed.Unknow;
    // 常量
    // 时间间隔
    private static final int CUSTOM_INTERVAL = 100;
    private static final int RATE = 100;
    // 策略
    private static final int FAST = 0;
    private static final int MIDDLE = 1;
    private static final int SLOW = 2;

    // 存储上次的操作
    private Set<Integer> mActionSets = new HashSet<Integer>();

    private TimeHandler mTimeHandler;
    private Action.Void mAction;
    // 方便视图更新的休眠时间
    private static final int SLEEP_TIME = 200;
    private int mSleepTime = SLEEP_TIME;
    /**
     * Shortest delay the repeat accelerates toward, kept at one tenth of mSleepTime.
     */
    private int mfinalSpeed = 0;
    /**
     * Ends any running repeat without posting the final action that a normal release sends.
     */
    public void stop(){
    	mIsOnLongClick=false;
    	stopThreadInner();
    }

    public LangTextStepDeleteOnTouchListener(Action.Void action) {
        mAction = action;
        mTimeHandler = new TimeHandler(this);
    }

    /**
     * 设置MiusSpeed 模式。
     * 只有自定义mode值,也就是MiusSpeed.Custom下，才能使用
     * 自定义间隔{@link #setInterval(int)}微调间隔时间
     *
     * @param mode
     */
    public void setMode(MiusSpeed mode) {
        mMiuSpeed = mode;
        calcSleepTime(mMiuSpeed);
    }

    /**
     * 微调自定义模式间隔时间。
     * 非自定义{@link MiusSpeed}模式下调用此方法
     * 将抛出异常
     *
     * @param interval
     */
    public void setInterval(int interval) {
        // The interval can only be tuned in Custom mode. Example: after setMode(Custom) the delay
        // is 300, and setInterval(-50) makes it 250 with a final speed of 25.
        if (mMiuSpeed == null || mMiuSpeed != MiusSpeed.Custom)
            throw new IllegalStateException("Please invoke setMode(MiusSpeed.Custom) method before.");

        this.mSleepTime += interval;
        mfinalSpeed = mSleepTime / 10;
    }

    /**
     * Each call starts from the default 200 ms, so it gives Fast 200, Middle 300, Slow 400 and
     * Custom 300.
     */
    private void calcSleepTime(MiusSpeed speed) {
        mSleepTime = SLEEP_TIME;
        switch (speed) {
            case Fast:
                mSleepTime += FAST;
                break;

            case Middle:
                mSleepTime += (CUSTOM_INTERVAL * MIDDLE);
                break;

            case Slow:
                mSleepTime += (CUSTOM_INTERVAL * SLOW);
                break;

            case Custom:
                mSleepTime += CUSTOM_INTERVAL;
                break;

            case Unknow:
                throw new IllegalStateException("Please choose mode from MiusSpeed enums.");

            default:
                throw new IllegalStateException("Please choose mode from MiusSpeed enums.");
        }
        mfinalSpeed = mSleepTime / 10;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        onTouchChange(event.getAction());
        // Always consumes the event, so the view's own click and long-click handling does not run.
        return true;
    }

    private void onTouchChange(int action) {
        if (mMiuSpeed == null || mMiuSpeed == MiusSpeed.Unknow)
            throw new IllegalStateException("Please invoke setMode method before.");
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mActionSets.clear();
                mActionSets.add(action);
                // A new press first stops any thread left from a previous one, so only one repeat
                // loop runs at a time.
                stopThreadInner();
                mIsOnLongClick = true;
                mMiusThread = new MiusThread();
                mMiusThread.start();
                break;
            // A press the system cancels ends as a release does, with or without a move before it.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mActionSets.add(action);
                actionUpOperation();
                break;
            case MotionEvent.ACTION_MOVE:
                mActionSets.add(action);
                break;

            default:
                // 兼容正常移动但是没有响应ACTION_UP
                if (mActionSets.contains(MotionEvent.ACTION_DOWN)
                        && mActionSets.contains(MotionEvent.ACTION_MOVE)
                        && !mActionSets.contains(MotionEvent.ACTION_UP)) {
                    actionUpOperation();
                }
                break;
        }
    }

    private void actionUpOperation() {
        boolean wasPressed = mIsOnLongClick;
        mIsOnLongClick = false;

        // 在长按操作后处理长按最后动作
        if (wasPressed) {
            // When a press was active, one more action is posted at release, so even a short tap
            // runs the action at least once.
            mTimeHandler.obtainMessage(1).sendToTarget();
        }

        stopThreadInner();
        // 清除上次的动作
        mActionSets.clear();
    }

    private void stopThreadInner() {
        if (mMiusThread != null) {
            mMiusThread.interrupt();
            mMiusThread = null;
        }
    }

    @SuppressLint("HandlerLeak")
    private static class TimeHandler extends Handler {
        /**
         * A weak reference lets the listener be collected while messages are still queued; such
         * messages are then dropped.
         */
        private final WeakReference<LangTextStepDeleteOnTouchListener> mTarget;

        public TimeHandler(LangTextStepDeleteOnTouchListener target) {
            // The no-argument Handler binds to the looper of the thread that builds the listener,
            // which is where mAction runs.
            super();
            mTarget = new WeakReference<LangTextStepDeleteOnTouchListener>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                LangTextStepDeleteOnTouchListener listener = mTarget.get();
                if (listener == null)
                    return;
                if (listener.mAction == null)
                    return;
                listener.mAction.invoke();
            }
        }
    }

    private class MiusThread extends Thread {
        @Override
        public void run() {
            super.run();
            int recoverable = 20;
            // Splits the gap between the base delay and the final speed into 20 steps. Example:
            // mSleepTime 300 and mfinalSpeed 30 give s = 13, so delays go 287, 274, … down to 40
            // and then stay there.
            int s = (mSleepTime - mfinalSpeed) / recoverable;
            int j = 0;
            while (mIsOnLongClick) {
                if (j < recoverable) {
                    j++;
                }
                try {
                    // 逐渐加快速度
                    Thread.sleep(mSleepTime - (s * j));
                    // Each tick is handed to the handler instead of calling mAction directly, so
                    // the action never runs on this background thread.
                    mTimeHandler.obtainMessage(1).sendToTarget();
                } catch (InterruptedException e) {
                    // interrupt from stopThreadInner lands here while the thread sleeps; leaving
                    // the loop ends this thread without clearing the flag, which a new press may
                    // already have set for its own thread.
                    break;
                }
            }
        }
    }
}
