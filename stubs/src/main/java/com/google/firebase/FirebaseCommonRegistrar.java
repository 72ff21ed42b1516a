package com.google.firebase;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the version extractors of firebase-common's FirebaseCommonRegistrar (the served
 * firebase-common lacks a and c): each reads a version string of the app from its Context.
 */
public final class FirebaseCommonRegistrar {
    /** The app's version name from its package info, or null when the package is unknown. */
    public static String a(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app's target SDK version. */
    public static String c(Context context) {
        return String.valueOf(context.getApplicationInfo().targetSdkVersion);
    }
}
