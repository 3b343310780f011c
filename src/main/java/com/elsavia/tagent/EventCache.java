package com.elsavia.tagent;

import java.util.HashMap;

/**
 * Event key to the number of times it was recorded since the last flush. Used on the worker
 * thread only.
 */
class EventCache {
    final HashMap<String, Integer> counts = new HashMap<>();

    HashMap<String, Integer> getCounts() {
        return this.counts;
    }

    void add(String key) {
        this.counts.merge(key, 1, Integer::sum);
    }

    int count() {
        int total = 0;
        for (int n : this.counts.values()) {
            total += n;
        }
        return total;
    }
}
