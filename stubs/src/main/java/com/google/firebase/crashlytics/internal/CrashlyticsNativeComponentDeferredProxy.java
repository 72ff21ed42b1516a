package com.google.firebase.crashlytics.internal;

import android.util.Log;

import com.google.firebase.inject.Provider;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stand-in for Crashlytics' deferred proxy of its native crash component (the Crashlytics SDK is
 * not served): it keeps the component once its deferred provider arrives.
 */
public final class CrashlyticsNativeComponentDeferredProxy {
    public final AtomicReference<Object> component = new AtomicReference<>();

    /** The handler of the deferred component: takes the component from the provider. */
    public static void a(CrashlyticsNativeComponentDeferredProxy proxy, Provider provider) {
        Log.d("FirebaseCrashlytics", "native component arrived");
        proxy.component.set(provider.get());
    }
}
