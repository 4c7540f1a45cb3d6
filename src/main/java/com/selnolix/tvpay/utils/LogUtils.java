/*
 * Thin wrappers over android.util.Log. Debug and info always use the TvPay tag, while errors go
 * under whatever tag the caller passes.
 */
package com.selnolix.tvpay.utils;

import android.util.Log;

/**
 * Logging for the pay module, under one tag unless the caller names its own.
 */
public class LogUtils {
    private static final String TAG = "TvPay";

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
