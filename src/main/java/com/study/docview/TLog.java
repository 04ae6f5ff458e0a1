/*
 * Wraps android.util.Log so a message is written only while DEBUG is true and the message, plus
 * the tag when one is passed, is non-empty; overloads without a tag use LOG_TAG.
 */
package com.study.docview;

import android.text.TextUtils;
import android.util.Log;

public final class TLog {

  /**
   * Checked first by every method; when false, every call returns without logging.
   */
  private static boolean DEBUG = true;
  private static final String LOG_TAG = "superFileLog";

  /**
   * Private so the class is used only through its static methods.
   */
  private TLog() {
  }

  public static void e(String msg) {
    if (DEBUG && !TextUtils.isEmpty(msg)) {
      Log.e(LOG_TAG, "" + msg);
    }
  }

  public static void i(String msg) {
    if (DEBUG && !TextUtils.isEmpty(msg)) {
      Log.i(LOG_TAG, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
      Log.i(tag, msg);
    }
  }
  public static void d(String tag, String msg) {
    if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
      Log.d(tag, msg);
    }
  }

  public static void d(String msg) {
    if (DEBUG && !TextUtils.isEmpty(msg)) {
      Log.d(LOG_TAG, msg);
    }
  }
  public static void e(String tag, String msg) {
    if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
      Log.e(tag, msg);
    }
  }
}
