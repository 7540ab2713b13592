/*
 * Logging helpers over android.util.Log; String.valueOf turns a null message into the text null
 * before it is logged.
 */
package com.velrotor.reader.base.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class L {

    public static void logThrowable(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void i(String tag, String message, Throwable throwable) {
        Log.i(tag, String.valueOf(message), throwable);
    }
}
