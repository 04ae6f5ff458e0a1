// Stand-in for React Native's Promise: how a module answers a JS call that awaits a result.
// RecordingPromise is the host's implementation that tests read.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);
}
