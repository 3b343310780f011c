package com.elsavia.tagent;

import android.content.Context;

import java.util.HashMap;

/**
 * What a game calls on the event agent.
 */
public interface TagentCallback {
    void applyConfig(Context mCtx, TagentConfig config);
    void recordEvent(String eventID, HashMap<String, String> keyMap);
    void onIdle();
}
