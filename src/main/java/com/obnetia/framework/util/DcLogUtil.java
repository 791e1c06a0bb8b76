/*
 * Writes debug and error messages to the Android log under one shared tag.
 */
package com.obnetia.framework.util;

import android.util.Log;

/**
 * CLASS_NAME:DcLogUtil
 * <Br>
 */
public class DcLogUtil {
    private static final String TAG = "DcSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
