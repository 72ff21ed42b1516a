package com.google.firebase.crashlytics.internal.common;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for Crashlytics' internal Utils (the Crashlytics SDK is not served): only the
 * continuation that releases a thread waiting on a task.
 */
public final class Utils {
    /** Counts the latch down once the task has finished; the continuation's result is null. */
    public static Object a(CountDownLatch latch, Task task) {
        latch.countDown();
        return null;
    }
}
