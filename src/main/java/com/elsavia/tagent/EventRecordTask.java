package com.elsavia.tagent;

import com.elsavia.tagent.monitor.MonitorStats;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Counts one event in the manager's cache, on the worker thread, and makes sure a flush and an
 * upload are pending.
 */
class EventRecordTask implements Runnable {
    private final TagentManager manager;
    private final HashMap<String, String> keyMap;
    private final String eventID;

    EventRecordTask(TagentManager manager, HashMap<String, String> keyMap, String eventID) {
        this.manager = manager;
        this.keyMap = keyMap;
        this.eventID = eventID;
    }

    @Override
    public void run() {
        // Sorted fields, so the same event with the same map always counts under one key.
        StringBuilder key = new StringBuilder("ev_id=").append(this.eventID).append('`');
        if (this.keyMap != null) {
            for (Map.Entry<String, String> field : new TreeMap<>(this.keyMap).entrySet()) {
                key.append(field.getKey()).append('=').append(field.getValue()).append('`');
            }
        }
        this.manager.cache.add(key.toString());
        if (TagentDebug.enabled) {
            MonitorStats.writeCount("on_event.log", MonitorStats.eventCount() + 1);
        }
        if (!this.manager.handler.hasCallbacks(this.manager.flushTask)) {
            this.manager.handler.postDelayed(this.manager.flushTask, this.manager.flushInterval);
        }
        if (!this.manager.handler.hasCallbacks(this.manager.uploadTask)) {
            this.manager.handler.postDelayed(this.manager.uploadTask, this.manager.uploadInterval);
        }
    }
}
