/*
 * Stand-in for the analytics service's client (com.mixpanel.android:mixpanel-android): it records nothing
 * remotely. It keeps only the members MixpanelTracker calls, holding super properties and timed events in memory.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MixpanelAPI {

    private final Map<String, Object> superProperties = new HashMap<>();
    private final Map<String, Long> timedEvents = new HashMap<>();

    private MixpanelAPI() {
    }

    public static MixpanelAPI getInstance(Context context, String token) {
        return new MixpanelAPI();
    }

    public void registerSuperPropertiesMap(Map<String, Object> properties) {
        superProperties.putAll(properties);
    }

    public void unregisterSuperProperty(String name) {
        superProperties.remove(name);
    }

    public void timeEvent(String eventName) {
        timedEvents.put(eventName, System.currentTimeMillis());
    }

    public void trackMap(String eventName, Map<String, Object> properties) {
        timedEvents.remove(eventName);
    }
}
