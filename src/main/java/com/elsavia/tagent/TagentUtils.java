/*
 * Helpers: the current time in milliseconds as a string, and a one-time setup of TagentPrefs
 * before an upload.
 */
package com.elsavia.tagent;

import android.content.Context;

public class TagentUtils {
    public static String timestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static void prepareUpload(Context context) {
        if (!TagentPrefs.ready()) {
            TagentPrefs.init(context);
        }
    }
}
