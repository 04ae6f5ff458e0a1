// Stand-in for React Native's Arguments: builds the maps and arrays modules send to JS.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.List;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    /** A Bundle as JS sees it: one number type (Double), nested Bundles as maps, lists and arrays as arrays. */
    public static WritableMap fromBundle(Bundle bundle) {
        WritableNativeMap map = new WritableNativeMap();
        for (String key : bundle.keySet()) {
            map.mValues.put(key, fromJava(bundle.get(key)));
        }
        return map;
    }

    private static Object fromJava(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Bundle) {
            return fromBundle((Bundle) value);
        }
        if (value instanceof List || value.getClass().isArray()) {
            WritableNativeArray array = new WritableNativeArray();
            if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    array.mValues.add(fromJava(item));
                }
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    array.mValues.add(fromJava(Array.get(value, i)));
                }
            }
            return array;
        }
        throw new IllegalArgumentException("Could not convert " + value.getClass());
    }
}
