/*
 * Logs debug, warning and error messages under one tag; String.valueOf turns a null message into
 * the text null.
 */
package com.seldeno.sdk.comm.util;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "agg_sdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
