/*
 * Stand-in for the analytics service's client (com.mixpanel.android:mixpanel-android): it records nothing
 * remotely. It keeps only the members MixpanelTracker calls, as no-ops.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.Map;

public class MixpanelAPI {

    private MixpanelAPI() {
    }

    public static MixpanelAPI getInstance(Context context, String token) {
        return new MixpanelAPI();
    }

    public void registerSuperPropertiesMap(Map<String, Object> properties) {
    }

    public void unregisterSuperProperty(String name) {
    }

    public void timeEvent(String eventName) {
    }

    public void trackMap(String eventName, Map<String, Object> properties) {
    }
}
