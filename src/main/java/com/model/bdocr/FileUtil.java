/*
 * Builds a fixed baiduOCR.jpg file inside the app's external files directory.
 */
package com.model.bdocr;

import android.content.Context;

import java.io.File;

public class FileUtil {
    public static File getSaveFile(Context context) {
        return new File(context.getExternalFilesDir(""), "baiduOCR.jpg");
    }
}
