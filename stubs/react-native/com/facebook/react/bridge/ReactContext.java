// Stand-in for React Native's ReactContext, the host side of one React instance (the real bridge
// needs native code that cannot run on the JVM). It keeps the instance's native modules by
// getName(), the current activity, the activity event listeners, and, in order, every event
// emitted to JS through getJSModule(RCTDeviceEventEmitter.class) (read with getEmittedEvents()).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
    private static final String TAG = "ReactNative";

    private final CopyOnWriteArraySet<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArraySet<>();
    private final Map<String, NativeModule> mNativeModules = Collections.synchronizedMap(new LinkedHashMap<String, NativeModule>());
    private final List<JSEvent> mEmittedEvents = new ArrayList<>();
    private volatile WeakReference<Activity> mCurrentActivity;

    private final RCTDeviceEventEmitter mEventEmitter = new RCTDeviceEventEmitter() {
        @Override
        public void emit(String eventName, Object data) {
            Log.i(TAG, "event to JS: " + eventName + " " + data);
            synchronized (mEmittedEvents) {
                mEmittedEvents.add(new JSEvent(eventName, data));
            }
        }
    };

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        WeakReference<Activity> activity = mCurrentActivity;
        return activity == null ? null : activity.get();
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName() + " in the React Native stand-in");
        }
        return jsInterface.cast(mEventEmitter);
    }

    //------------------------------------------ the host's part ------------------------------------------

    /** Registers a module under its getName(); two modules of one name clash, as in React Native. */
    public void addNativeModule(NativeModule module) {
        synchronized (mNativeModules) {
            NativeModule existing = mNativeModules.get(module.getName());
            if (existing != null) {
                throw new IllegalStateException("Native module " + module.getClass().getSimpleName()
                        + " tried to override " + existing.getClass().getSimpleName()
                        + " for module name " + module.getName());
            }
            mNativeModules.put(module.getName(), module);
        }
    }

    /** The module JS reaches as NativeModules.name, or null. */
    public NativeModule getNativeModule(String name) {
        return mNativeModules.get(name);
    }

    public Collection<NativeModule> getNativeModules() {
        synchronized (mNativeModules) {
            return new ArrayList<>(mNativeModules.values());
        }
    }

    /** Every event emitted to JS so far, oldest first. */
    public List<JSEvent> getEmittedEvents() {
        synchronized (mEmittedEvents) {
            return new ArrayList<>(mEmittedEvents);
        }
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        if (activity != null) {
            mCurrentActivity = new WeakReference<>(activity);
        }
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }

    /** One event as JS's DeviceEventEmitter would receive it. */
    public static final class JSEvent {
        public final String name;
        public final Object data;

        JSEvent(String name, Object data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String toString() {
            return name + ": " + data;
        }
    }
}
