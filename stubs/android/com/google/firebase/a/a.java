// Stand-in for Firebase Analytics (FirebaseAnalytics, shrunk to a.a): logged events are kept in memory, in order.
package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class a {
    private static final a INSTANCE = new a();
    private final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static a a(Context context) {
        return INSTANCE;
    }

    public void a(String event, Bundle params) {
        events.add(new Pair<>(event, params));
    }

    public List<Pair<String, Bundle>> getEvents() {
        return events;
    }
}
