package com.google.firebase.crashlytics.internal.common;

import android.util.Log;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Crashlytics' session reporting coordinator (the Crashlytics SDK is not served):
 * only the continuation that ends a report send.
 */
public final class SessionReportingCoordinator {
    /** Whether the report send succeeded; a failed send is logged with its cause. */
    public static boolean a(SessionReportingCoordinator coordinator, Task task) {
        if (task.isSuccessful()) {
            Log.d("FirebaseCrashlytics", "report sent: " + task.getResult());
            return true;
        }
        Log.w("FirebaseCrashlytics", "report not sent", task.getException());
        return false;
    }
}
