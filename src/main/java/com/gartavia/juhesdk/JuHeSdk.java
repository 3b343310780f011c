package com.gartavia.juhesdk;

import android.app.Activity;

/**
 * Holds the game's current activity, which the containers read their config through.
 */
public class JuHeSdk {
    private static final JuHeSdk instance = new JuHeSdk();
    private Activity currentActivity;

    public static JuHeSdk getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return this.currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }
}
