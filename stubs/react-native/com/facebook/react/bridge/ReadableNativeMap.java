// Stand-in for React Native's ReadableNativeMap, the map the bridge hands to modules. Here it is
// plain Java: JS strings are Strings, numbers Doubles, objects maps, arrays WritableNativeArrays.
// Tests build one as JS would with Arguments.createMap() (a WritableNativeMap).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {
    final HashMap<String, Object> mValues = new HashMap<>();

    protected ReadableNativeMap() {
    }

    @Override
    public String getString(String name) {
        // As the bridge: a missing key and a value of another type are errors, JS null is null.
        if (!mValues.containsKey(name)) {
            throw new IllegalArgumentException("No such key in ReadableNativeMap: " + name);
        }
        Object value = mValues.get(name);
        if (value != null && !(value instanceof String)) {
            throw new ClassCastException("Value for " + name + " cannot be cast from "
                    + value.getClass().getSimpleName() + " to String");
        }
        return (String) value;
    }

    /** Plain Java collections all the way down: a HashMap for an object, an ArrayList for an array. */
    @Override
    public HashMap<String, Object> toHashMap() {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : mValues.entrySet()) {
            map.put(entry.getKey(), toJava(entry.getValue()));
        }
        return map;
    }

    static Object toJava(Object value) {
        if (value instanceof ReadableNativeMap) {
            return ((ReadableNativeMap) value).toHashMap();
        }
        if (value instanceof WritableNativeArray) {
            return ((WritableNativeArray) value).toArrayList();
        }
        return value;
    }

    @Override
    public String toString() {
        return toHashMap().toString();
    }
}
