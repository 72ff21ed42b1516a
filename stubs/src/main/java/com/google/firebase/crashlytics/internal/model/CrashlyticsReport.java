package com.google.firebase.crashlytics.internal.model;

/**
 * Stand-in for Crashlytics' report model (the Crashlytics SDK is not served): a report is sent as
 * its text form.
 */
public abstract class CrashlyticsReport {
}
