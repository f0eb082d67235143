// Stands in for Firebase Analytics (com.google.firebase:firebase-analytics): keeps the user id
// and the logged events in memory instead of sending them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private String userId;
    private final java.util.Map<String, String> userProperties = new java.util.HashMap<>();
    private final List<String> events = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    /**
     * Accepts any event name unchecked, unlike Firebase Analytics, which rejects names that are
     * too long or reserved.
     */
    public synchronized void logEvent(String name, Bundle params) {
        events.add(params == null || params.isEmpty() ? name : name + " " + params);
    }
}
