// Stand-in for React Native's WritableArray: a JS array a module builds (Arguments.createArray).
package com.facebook.react.bridge;

public interface WritableArray {
    void pushString(String value);
}
