/*
 * Stores debug counters as plain-text numbers, one file per counter in the app's files dir; init
 * must set that dir first. Each read parses the file afresh and each write replaces its whole
 * content, so an increment is a read followed by a write.
 */
package com.elsavia.tagent.monitor;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Debug counters, each kept as a number in its own file under the app's files dir.
 */
public class MonitorStats {
    private static File dir;

    public static void init(Context context) {
        dir = context.getFilesDir();
    }

    public static int eventCount() {
        return readCount("on_event.log");
    }

    public static int saveCount() {
        return readCount("save_file.log");
    }

    public static int fetchCount() {
        return readCount("get_file.log");
    }

    private static int readCount(String file) {
        try {
            // A missing file or text that isn't a number reads as 0; "3\n" trims to 3.
            return Integer.parseInt(new String(Files.readAllBytes(new File(dir, file).toPath())).trim());
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    public static void writeCount(String file, int count) {
        write(file, count + "\n", false);
    }

    public static void append(String file, String line) {
        write(file, line + "\n", true);
    }

    private static void write(String file, String text, boolean append) {
        try (FileWriter writer = new FileWriter(new File(dir, file), append)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e("MonitorStats", "write " + file + " failed", e);
        }
    }
}
