/*
 * Four static wrappers around android.util.Log that all use one fixed tag. String.valueOf turns a
 * null message into the text "null" instead of passing null to Log.
 */
package com.common.korenpine.util;

import android.util.Log;

/**
 * App-wide logging under one tag.
 */
public class LogUtils {
    private static final String TAG = "korenpine";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
