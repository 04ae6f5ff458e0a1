// Stand-in for React Native's DeviceEventManagerModule: only its RCTDeviceEventEmitter, the JS
// module through which native code emits events (ReactContext.getJSModule gives the host's one).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
