/*
 * Stand-in for an analytics service: writes each event to the log instead of sending it.
 */
package com.tracking.analytics.events;

import android.util.Log;

public class Analytics {
    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void logEvent(AnalyticsEvent event) {
        Log.i("Analytics", event.name + " " + event.attributes);
    }
}
