/*
 * Groups seven singleton callbacks in one class, each a static instance fixed to a kind from 1 to
 * 7. Kinds 5 and 6 serve as version extractors that take a Context. The apply path covers the
 * other kinds: 1 and 2 wrap timeouts in a SynchronizationException, 3 and 4 read an id or joined
 * blobs from a cursor, and 7 passes a CrashlyticsReport to a static helper of
 * DataTransportCrashlyticsReportSender.
 */
package app.transport;

import android.content.Context;
import android.database.Cursor;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import persistence.EventStore;

import encoding.Encoding;
import encoding.Transformer;

import synchronization.SynchronizationException;

import java.util.ArrayList;

/**
 * One class behind several single-method callbacks; {@code kind} selects which one runs.
 */
public final class SwitchFunction implements EventStore.Function, LibraryVersionComponent.VersionExtractor, Transformer {
    public static final SwitchFunction DB_OPEN_TIMEOUT = new SwitchFunction(1);
    public static final SwitchFunction LOCK_TIMEOUT = new SwitchFunction(2);
    public static final SwitchFunction CURSOR_ID = new SwitchFunction(3);
    public static final SwitchFunction BLOB_CONCAT = new SwitchFunction(4);
    public static final SwitchFunction VERSION_FIRST = new SwitchFunction(5);
    public static final SwitchFunction VERSION_SECOND = new SwitchFunction(6);
    public static final SwitchFunction REPORT_SENDER = new SwitchFunction(7);
    /**
     * Set only by the constructor, which accepts any int; values outside 1 to 7 fall into the
     * default branches.
     */
    public final int kind;

    public SwitchFunction(int i) {
        this.kind = i;
    }

    @Override // com.google.firebase.platforminfo.LibraryVersionComponent.VersionExtractor
    public final String extract(Object obj) {
        // Kind 5 calls one FirebaseCommonRegistrar helper; every other kind, in practice 6, calls
        // a different one.
        switch (this.kind) {
            case 5:
                return FirebaseCommonRegistrar.c((Context) obj);
            default:
                return FirebaseCommonRegistrar.a((Context) obj);
        }
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            // Kinds 1 and 2 never return: they throw a SynchronizationException with a timeout
            // message and the given throwable as its cause.
            case 1:
                Throwable resultThrowable = (Throwable) obj;
                Encoding encoding = EventStore.ENCODING;
                throw new SynchronizationException("Timed out while trying to open db.", resultThrowable);
            case 2:
                Throwable resultThrowable2 = (Throwable) obj;
                Encoding encoding2 = EventStore.ENCODING;
                throw new SynchronizationException("Timed out while trying to acquire the lock.", resultThrowable2);
            case 3:
                Cursor cursor = (Cursor) obj;
                Encoding encoding3 = EventStore.ENCODING;
                // Kind 3 reads only the first row; an empty cursor yields null, otherwise column 0
                // is returned as a Long.
                if (!cursor.moveToNext()) {
                    return null;
                }
                return Long.valueOf(cursor.getLong(0));
            case 4:
                // Joins the blobs of all rows into one array.
                Cursor blobCursor = (Cursor) obj;
                Encoding encoding4 = EventStore.ENCODING;
                ArrayList arrayList = new ArrayList();
                int totalLength = 0;
                // Two passes: the first sums the lengths and the second copies. E.g. blobs of 3
                // and 5 bytes give totalLength 8, with copies placed at offsets 0 and 3; an empty
                // cursor yields an empty array.
                while (blobCursor.moveToNext()) {
                    byte[] blob = blobCursor.getBlob(0);
                    arrayList.add(blob);
                    totalLength += blob.length;
                }
                byte[] merged = new byte[totalLength];
                int offset = 0;
                for (int index = 0; index < arrayList.size(); index++) {
                    byte[] chunk = (byte[]) arrayList.get(index);
                    System.arraycopy(chunk, 0, merged, offset, chunk.length);
                    offset += chunk.length;
                }
                return merged;
            default:
                // Kind 7 and any unlisted kind end up here.
                return DataTransportCrashlyticsReportSender.a((CrashlyticsReport) obj);
        }
    }
}
