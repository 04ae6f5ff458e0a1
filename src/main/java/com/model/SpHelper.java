package com.model;

import android.content.Context;

import com.scrmapp.util.PreferenceUtils;

/**
 * RNFTPKit's name for the app's key-value store: the same class as PreferenceUtils, so
 * SpHelper.getInstance(context) reads and writes the same file.
 */
public class SpHelper extends PreferenceUtils {

    private SpHelper(Context context) {
        super(context);
    }
}
