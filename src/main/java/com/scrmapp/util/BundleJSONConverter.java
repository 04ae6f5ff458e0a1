/*
 * Walks a JSONObject's keys once and copies each value into a Bundle under the same key, recursing
 * into nested objects so the result is a tree of Bundles. Any value the type chain below does not
 * handle stops the whole conversion with an exception.
 */
package com.scrmapp.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Turns a JSON object into a Bundle (Arguments.fromBundle then gives JS the same object).
 */
public class BundleJSONConverter {

    public static Bundle convertToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // JSON null is kept as a String key holding null, so the key is still present in the
            // Bundle.
            if (value == JSONObject.NULL) {
                bundle.putString(key, null);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, convertToBundle((JSONObject) value));
            } else {
                // A JSONArray ends up here, so an object holding an array throws this unchecked
                // exception rather than a JSONException.
                throw new IllegalArgumentException("Unsupported JSON value for " + key + ": " + value);
            }
        }
        return bundle;
    }
}
