// Stand-in for React Native's WritableNativeMap: the map Arguments.createMap() gives. Being a
// ReadableNativeMap too, it can be passed to a module as a JS object.
package com.facebook.react.bridge;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public void putArray(String key, WritableArray value) {
        mValues.put(key, value);
    }
}
