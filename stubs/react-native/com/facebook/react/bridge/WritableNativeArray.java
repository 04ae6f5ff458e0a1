// Stand-in for React Native's WritableNativeArray: the array Arguments.createArray() gives.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Uses a Java list where React Native stores values natively.
 */
public class WritableNativeArray implements WritableArray {
    final ArrayList<Object> mValues = new ArrayList<>();

    @Override
    public void pushString(String value) {
        mValues.add(value);
    }

    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : mValues) {
            list.add(ReadableNativeMap.toJava(value));
        }
        return list;
    }
}
