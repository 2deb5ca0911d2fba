/*
 * Stand-in for an analytics service's event: a name and its attributes.
 */
package com.tracking.analytics.events;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnalyticsEvent {
    final String name;
    final Map<String, String> attributes = new LinkedHashMap<>();

    public AnalyticsEvent(String name) {
        this.name = name;
    }

    public AnalyticsEvent putAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }
}
