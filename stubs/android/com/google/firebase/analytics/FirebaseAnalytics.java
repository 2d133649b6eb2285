// Stand-in for Firebase Analytics' FirebaseAnalytics: logged events are kept in memory, in order.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String event, Bundle params) {
        events.add(new Pair<>(event, params));
    }

    /**
     * Not a Firebase method; it returns the live list of logged events.
     */
    public List<Pair<String, Bundle>> getEvents() {
        return events;
    }
}
