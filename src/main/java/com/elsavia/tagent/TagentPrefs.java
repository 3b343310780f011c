/*
 * Keeps upload settings in the private "tagent_prefs" SharedPreferences file. init must run before
 * any setter or reload, because prefs stays null until then; TagentUtils.prepareUpload uses
 * ready() to call it only once. The setters write with apply(), which returns before the disk
 * write ends. reload copies just backupServerURI into the static field that TagentUploader reads.
 */
package com.elsavia.tagent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Upload settings kept in SharedPreferences; reload() reads back the one that is used.
 */
public class TagentPrefs {
    private static SharedPreferences prefs;
    static String backupServerURI;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("tagent_prefs", Context.MODE_PRIVATE);
    }

    static boolean ready() {
        return prefs != null;
    }

    public static void setBackupServerURI(String uri) {
        prefs.edit().putString("backupServerURI", uri).apply();
    }

    public static void setXZipMinGap(int gap) {
        prefs.edit().putInt("xZipMinGap", gap).apply();
    }

    public static void setXZipMaxGap(int gap) {
        prefs.edit().putInt("xZipMaxGap", gap).apply();
    }

    public static void setXZipMaxSize(int size) {
        prefs.edit().putInt("xZipMaxSize", size).apply();
    }

    public static void setBackupHandoverTime(long time) {
        prefs.edit().putLong("backupHandoverTime", time).apply();
    }

    public static void reload() {
        backupServerURI = prefs.getString("backupServerURI", null);
    }
}
