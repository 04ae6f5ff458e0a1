// Stand-in for React Native's WritableMap: a JS object a module builds (Arguments.createMap).
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putString(String key, String value);

    void putArray(String key, WritableArray value);
}
