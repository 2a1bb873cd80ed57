/*
 * Logs info lines under the bgp2 tag, printing a null message as the text null.
 */
package com.lanvelor.common.bgp2.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "bgp2";

    public static void i(String msg) {
        Log.i(TAG, "" + msg);
    }
}
