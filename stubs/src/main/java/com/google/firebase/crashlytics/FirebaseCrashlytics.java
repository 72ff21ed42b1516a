package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Firebase Crashlytics SDK (not served): recorded exceptions are logged with
 * android.util.Log and kept in this process, in order, where a run or a test can read them.
 */
public final class FirebaseCrashlytics {
    private static FirebaseCrashlytics instance;
    private static final List<Throwable> recorded = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    /** Needs the default FirebaseApp, as the SDK does. */
    public static synchronized FirebaseCrashlytics getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "recorded exception", throwable);
        synchronized (FirebaseCrashlytics.class) {
            recorded.add(throwable);
        }
    }

    public static synchronized List<Throwable> getRecorded() {
        return Collections.unmodifiableList(new ArrayList<>(recorded));
    }
}
