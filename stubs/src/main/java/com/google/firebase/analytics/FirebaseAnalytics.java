package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Firebase Analytics SDK (not served): events are logged with android.util.Log
 * and kept in this process, in order, where a run or a test can read them.
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private static final List<String> names = new ArrayList<>();
    private static final List<Bundle> params = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle bundle) {
        Log.i("FirebaseAnalytics", "event " + name + " " + bundle);
        synchronized (FirebaseAnalytics.class) {
            names.add(name);
            params.add(bundle);
        }
    }

    public static synchronized List<String> getLoggedEventNames() {
        return Collections.unmodifiableList(new ArrayList<>(names));
    }

    public static synchronized List<Bundle> getLoggedEventParams() {
        return Collections.unmodifiableList(new ArrayList<>(params));
    }
}
