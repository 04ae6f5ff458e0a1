// Part of the React Native host stand-in: a Promise that keeps how it was settled, for tests. As
// the real bridge's callbacks, it may be settled once only; a second settle throws.
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RecordingPromise implements Promise {
    private final CountDownLatch mSettled = new CountDownLatch(1);
    private volatile boolean mResolved;
    private volatile Object mValue;
    private volatile String mCode;
    private volatile String mMessage;

    @Override
    public void resolve(Object value) {
        settle(true, value, null, null);
    }

    @Override
    public void reject(String code, String message) {
        settle(false, null, code, message);
    }

    @Override
    public void reject(String code, Throwable throwable) {
        settle(false, null, code, throwable == null ? null : throwable.getMessage());
    }

    private synchronized void settle(boolean resolved, Object value, String code, String message) {
        if (mSettled.getCount() == 0) {
            throw new RuntimeException("Illegal callback invocation from native module. This callback type only permits a single invocation from native code.");
        }
        mResolved = resolved;
        mValue = value;
        mCode = code;
        mMessage = message;
        mSettled.countDown();
    }

    /** Waits up to timeoutMs for the promise to be settled; true once it is. */
    public boolean await(long timeoutMs) throws InterruptedException {
        return mSettled.await(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public boolean isSettled() {
        return mSettled.getCount() == 0;
    }

    public boolean isResolved() {
        return mResolved;
    }

    public Object getValue() {
        return mValue;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
