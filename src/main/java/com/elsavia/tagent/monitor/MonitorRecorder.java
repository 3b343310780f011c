package com.elsavia.tagent.monitor;

import java.util.HashMap;
import java.util.List;

/**
 * Saves and fetches are both counted in files, so saveCount >= fetchCount while none is lost.
 */
public class MonitorRecorder {
    public static void recordSaved(HashMap<String, Integer> counts) {
        MonitorStats.writeCount("save_file.log", MonitorStats.saveCount() + 1);
    }

    public static void recordUploaded(List<String> uploadList) {
        MonitorStats.writeCount("get_file.log", MonitorStats.fetchCount() + uploadList.size());
    }
}
