// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): nothing is
// sent anywhere. logEvent only keeps the event in memory; tests may read them with the test hook
// FirebaseAnalytics.testLoggedEvents() (event name -> its parameters, in logging order).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /** One instance per process; the context is not needed by the stand-in and may be null. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Every event is kept as given here; Firebase Analytics checks event names and parameters and
     * drops invalid ones instead of logging them.
     */
    public void logEvent(String name, Bundle params) {
        synchronized (loggedEvents) {
            loggedEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        }
    }

    public static List<Pair<String, Bundle>> testLoggedEvents() {
        FirebaseAnalytics analytics = getInstance(null);
        synchronized (analytics.loggedEvents) {
            return new ArrayList<>(analytics.loggedEvents);
        }
    }
}
