/*
 * Reports whether the app holds the microphone permission.
 */
package com.model.vedio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Microphone permission check.
 */
public class CheckAudioPermission {

    /**
     * @return whether the app holds RECORD_AUDIO
     */
    public static boolean isHasPermission(Context context) {
        // Compares against PERMISSION_GRANTED, so any other answer counts as not held.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }
}
