package com.ixnoria.context.common;

import android.util.Log;

/**
 * The SDK's log: writes to Android's log.
 */
public final class Log2 {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
