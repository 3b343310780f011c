/*
 * Sends a message to the Android debug log under the given tag.
 */
package com.elsavia.tool;

import android.util.Log;

public class TagLogger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
