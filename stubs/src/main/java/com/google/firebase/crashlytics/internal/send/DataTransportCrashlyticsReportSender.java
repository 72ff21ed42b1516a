package com.google.firebase.crashlytics.internal.send;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Crashlytics' DataTransport report sender (the Crashlytics SDK is not served): only
 * its transform of a report into the bytes that are sent.
 */
public final class DataTransportCrashlyticsReportSender {
    /** The report's text form in UTF-8. */
    public static byte[] a(CrashlyticsReport report) {
        return report.toString().getBytes(StandardCharsets.UTF_8);
    }
}
