/*
 * Routes several unrelated callback interfaces through one class. Each constructor fixes an
 * integer kind and the object the callback acts on, and each interface method switches on that
 * kind to pick its body. Kind 0 sends a gzip-compressed JSON POST for the transport backend, and
 * kind 5 groups cursor rows into a map of sets. Kinds 1 and 2 run inside a synchronization guard,
 * kinds 7 and 8 continue Play services tasks, kind 9 handles dynamic links, and kinds 10 and 11
 * handle activity results. Each method assumes the kind set by its matching constructor; with any
 * other kind the cast of target fails.
 */
package app.transport;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.privoro.remix.MainActivity;
import com.privoro.remix.R;
import com.privoro.remix.ui.emoji.EmojiView;
import com.privoro.remix.ui.emoji.MixEmojiView;
import com.privoro.remix.ui.home.HomeFragment;
import com.privoro.remix.ui.stickers.StickersAdapter;
import com.privoro.remix.ui.stickers.StickersFragment;

import scheduling.WorkInitializer;

import persistence.EventStore;
import persistence.MetricsStore;

import encoding.Encoding;

import analytics.AnalyticsEvents;
import analytics.EmojiItemBundle;

import app.emoji.Emoji;
import app.emoji.EmojiCombo;
import app.emoji.SkinToneSelection;

import databinding.HomeBinding;

import kotlin.jvm.internal.Intrinsics;

import runtime.TransportContext;

import synchronization.SynchronizationGuard;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import cct.LogResponse;
import cct.LogResponseParser;

/**
 * One class behind several callbacks; {@code kind} selects which one runs on {@code target}.
 */
public final class CallbackDispatcher implements SynchronizationGuard.CriticalSection, EventStore.Function, Deferred.DeferredHandler, Continuation, OnSuccessListener, ActivityResultCallback {
    /**
     * Fixed by the constructor; the constructors set 0, 1, 2 and 5 through 11.
     */
    public final int kind;
    /**
     * Object the callback works on; its runtime type follows kind, e.g. a CctTransportBackend for
     * 0 or a Map for 5.
     */
    public final Object target;

    /**
     * Only kinds 0 and 5 reach here. Kind 0 takes a CctTransportBackend.HttpRequest and returns an
     * HttpResponse; any other kind treats obj as a Cursor and target as a Map and returns null.
     */
    @Override // persistence.EventStore.Function
    public final Object apply(Object obj) {
        // Every throwable, checked or not, is rethrown unchanged through sneakyThrow, so this
        // interface method need not declare IOException.
        try {
            switch (this.kind) {
                case 0: {
                    CctTransportBackend backend = (CctTransportBackend) this.target;
                    CctTransportBackend.HttpRequest request = (CctTransportBackend.HttpRequest) obj;
                    backend.getClass();
                    Log.d("CctTransportBackend", String.format("Making request to: %s", request.url));
                    // openConnection only builds the connection object; nothing goes over the
                    // network until getOutputStream below.
                    HttpURLConnection connection = (HttpURLConnection) request.url.openConnection();
                    // Connect timeout is fixed at 30000 ms (30 s), while the read timeout comes
                    // from the backend.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(backend.readTimeout);
                    connection.setDoOutput(true);
                    // Redirects are not followed here; 301, 302 and 307 are handed back with the
                    // Location URL instead.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.0.0"));
                    // These headers describe a gzip JSON body, which the writing block below
                    // produces, and accept a gzip reply, which the reading block checks for.
                    connection.setRequestProperty("Content-Encoding", "gzip");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept-Encoding", "gzip");
                    String apiKey = request.apiKey;
                    // The key header is sent only when the request carries a key.
                    if (apiKey != null) {
                        connection.setRequestProperty("X-Goog-Api-Key", apiKey);
                    }
                    // Opening the output stream is the first network step, so connection failures
                    // surface in this try.
                    try {
                        OutputStream outputStream = connection.getOutputStream();
                        try {
                            OutputStream gzip = new GZIPOutputStream(outputStream);
                            try {
                                // The encoder writes request.requestBody as text into the gzip
                                // stream.
                                backend.dataEncoder.encode(request.requestBody, new BufferedWriter(new OutputStreamWriter(gzip)));
                            } catch (Throwable encodeError) {
                                // On an encoding failure the gzip stream is closed quietly and the
                                // original error is rethrown, so a failing close never hides it.
                                try {
                                    gzip.close();
                                } catch (Throwable ignored) {
                                }
                                throw encodeError;
                            }
                            // Closing gzip finishes the compressed data; GZIPOutputStream.close
                            // also closes outputStream beneath it.
                            gzip.close();
                        } catch (Throwable writeError) {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Throwable ignored) {
                                }
                            }
                            throw writeError;
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (ConnectException | UnknownHostException e) {
                        // A host that cannot be reached or resolved becomes a synthetic 500 with
                        // no redirect URL and a wait of 0.
                        Log.e("CctTransportBackend", "Couldn't open connection, returning with 500", e);
                        return new CctTransportBackend.HttpResponse(500, null, 0L);
                    } catch (EncodingException | IOException e) {
                        // ConnectException and UnknownHostException are IOExceptions, so the catch
                        // above must stay first to keep their 500; any other write or encoding
                        // failure becomes a 400.
                        Log.e("CctTransportBackend", "Couldn't encode request, returning with 400", e);
                        return new CctTransportBackend.HttpResponse(400, null, 0L);
                    }
                    // getResponseCode waits for the reply; IOExceptions from here on are not
                    // mapped to a status and leave through sneakyThrow.
                    int responseCode = connection.getResponseCode();
                    Log.i("CctTransportBackend", "Status Code: " + responseCode);
                    Log.i("CctTransportBackend", "Content-Type: " + connection.getHeaderField("Content-Type"));
                    Log.i("CctTransportBackend", "Content-Encoding: " + connection.getHeaderField("Content-Encoding"));
                    // The three nested tests send 301, 302 and 307 to the final return; e.g. a 302
                    // yields HttpResponse(302, Location URL, 0).
                    if (responseCode != 302) {
                        if (responseCode != 301) {
                            if (responseCode != 307) {
                                InputStream is;
                                // Any other code except 200, e.g. 503, returns without reading a
                                // body and with a wait of 0.
                                if (responseCode != 200) {
                                    return new CctTransportBackend.HttpResponse(responseCode, null, 0L);
                                }
                                InputStream inputStream = connection.getInputStream();
                                CctTransportBackend.HttpResponse response;
                                try {
                                    // Only a Content-Encoding of exactly "gzip" is decompressed;
                                    // any other value, or none, is read as plain text.
                                    if ("gzip".equals(connection.getHeaderField("Content-Encoding"))) {
                                        is = new GZIPInputStream(inputStream);
                                    } else {
                                        is = inputStream;
                                    }
                                    try {
                                        // The body is parsed as a LogResponse, and only its
                                        // nextRequestWaitMillis is kept as the response's third
                                        // field.
                                        response = new CctTransportBackend.HttpResponse(responseCode, null, ((LogResponse) LogResponseParser.parse(new BufferedReader(new InputStreamReader(is)))).nextRequestWaitMillis);
                                    } catch (Throwable readError) {
                                        // Same close-and-rethrow pattern as on the write side,
                                        // applied first to the decoding stream and then to the raw
                                        // one.
                                        if (is != null) {
                                            try {
                                                is.close();
                                            } catch (Throwable ignored) {
                                            }
                                        }
                                        throw readError;
                                    }
                                    if (is != null) {
                                        is.close();
                                    }
                                } catch (Throwable streamError) {
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (Throwable ignored) {
                                        }
                                    }
                                    throw streamError;
                                }
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                return response;
                            }
                        }
                    }
                    // An invalid Location header makes the URL constructor throw, and that
                    // exception leaves through sneakyThrow.
                    return new CctTransportBackend.HttpResponse(responseCode, new URL(connection.getHeaderField("Location")), 0L);
                }
                default: {
                    // Kind 5: in each row, column 0 is a long key, and columns 1 and 2 build an
                    // EventStore.Metadata that is added to the set for that key.
                    Map destination = (Map) this.target;
                    Cursor cursor = (Cursor) obj;
                    Encoding encoding = EventStore.ENCODING;
                    // Rows with the same key share one set, created the first time the key
                    // appears; e.g. rows (7,a,b) and (7,c,d) fill key 7 with Metadata(a,b) and
                    // Metadata(c,d). Sets already in the map are extended, not replaced.
                    while (cursor.moveToNext()) {
                        long j = cursor.getLong(0);
                        Set set = (Set) destination.get(Long.valueOf(j));
                        if (set == null) {
                            set = new HashSet();
                            destination.put(Long.valueOf(j), set);
                        }
                        set.add(new EventStore.Metadata(cursor.getString(1), cursor.getString(2), null));
                    }
                    // The result is delivered through the map, not through the return value.
                    return null;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Kind 1 returns whatever the MetricsStore loads; any other kind treats target as a
     * WorkInitializer and returns null.
     */
    @Override // synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        switch (this.kind) {
            case 1:
                return ((MetricsStore) this.target).load();
            default: {
                WorkInitializer initializer = (WorkInitializer) this.target;
                // Every active context from the store is handed to the scheduler with the constant
                // 1 as the second argument.
                Iterator it = initializer.store.loadActiveContexts().iterator();
                while (it.hasNext()) {
                    initializer.scheduler.schedule((TransportContext) it.next(), 1);
                }
                return null;
            }
        }
    }

    /**
     * Kind 7 passes target and the finished task to a static helper of
     * SessionReportingCoordinator; any other kind passes a CountDownLatch target and the task to a
     * Utils helper.
     */
    public final Object then(Task task) {
        switch (this.kind) {
            case 7:
                return SessionReportingCoordinator.a((SessionReportingCoordinator) this.target, task);
            default:
                return Utils.a((CountDownLatch) this.target, task);
        }
    }

    /**
     * Ignores kind, so it assumes the kind-9 constructor. Null link data or a null link is
     * ignored; otherwise the URI goes to MainActivity.handleDeepLink.
     */
    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj) {
        MainActivity mainActivity = (MainActivity) this.target;
        PendingDynamicLinkData linkData = (PendingDynamicLinkData) obj;
        int i = MainActivity.ZERO;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        if (linkData != null) {
            Uri link = linkData.getLink();
            if (link != null) {
                mainActivity.handleDeepLink(link);
            }
        }
    }

    /**
     * Kind 10 handles an emoji picker result for HomeFragment; any other kind treats target as a
     * StickersFragment.
     */
    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        switch (this.kind) {
            case 10: {
                HomeFragment fragment = (HomeFragment) this.target;
                ActivityResult result = (ActivityResult) obj;
                Emoji sharedEmoji = HomeFragment.lastSharedEmoji;
                AnalyticsEvents.EventAction action = AnalyticsEvents.EventAction.change_emoji;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Nothing changes unless the result code is -1 and the intent carries an emoji.
                if (result.getResultCode() == -1) {
                    Intent data = result.getData();
                    Emoji emoji;
                    if (data == null) {
                        emoji = null;
                    } else {
                        emoji = (Emoji) data.getParcelableExtra("EXTRA_FIELD_EMOJI");
                    }
                    if (emoji != null) {
                        // The picked emoji goes into whichever view is currently selected, and is
                        // dropped from the view if none is selected.
                        EmojiView selectedView = fragment.selectedEmojiView;
                        if (selectedView != null) {
                            selectedView.setEmoji(emoji);
                        }
                        HomeBinding binding = fragment.binding;
                        // binding is read again before each use, and a null one throws the
                        // uninitialized-property exception, so the throw null after it is never
                        // reached.
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        MixEmojiView mixView = binding.mixEmojiView;
                        HomeBinding binding1 = fragment.binding;
                        if (binding1 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        Emoji firstEmoji = binding1.emojiView1.getEmoji();
                        // Both emoji views must hold an emoji, because checkNotNull throws
                        // otherwise; the mix view then shows their combination with a new
                        // SkinToneSelection.
                        Intrinsics.checkNotNull(firstEmoji);
                        HomeBinding binding2 = fragment.binding;
                        if (binding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        Emoji secondEmoji = binding2.emojiView2.getEmoji();
                        Intrinsics.checkNotNull(secondEmoji);
                        mixView.setEmoji(new EmojiCombo(firstEmoji, secondEmoji, new SkinToneSelection()));
                        System.out.println(emoji);
                        EmojiView currentView = fragment.selectedEmojiView;
                        HomeBinding binding3 = fragment.binding;
                        if (binding3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        // The event names emoji1 only when the selected view is the first view;
                        // emoji2 is used in every other case, including when no view is selected.
                        if (Intrinsics.areEqual(currentView, binding3.emojiView1)) {
                            AnalyticsEvents.logger.logAction(action, new EmojiItemBundle(AnalyticsEvents.EmojiKind.emoji1, emoji));
                        } else {
                            AnalyticsEvents.logger.logAction(action, new EmojiItemBundle(AnalyticsEvents.EmojiKind.emoji2, emoji));
                        }
                    }
                }
                return;
            }
            default: {
                StickersFragment fragment = (StickersFragment) this.target;
                ActivityResult result = (ActivityResult) obj;
                int i = StickersFragment.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Sticker packs are checked again on every result, before the result code is
                // looked at, as long as the adapter exists.
                StickersAdapter adapter = fragment.stickerAdapter;
                if (adapter != null) {
                    adapter.checkIfStickerPacksAdded();
                }
                // When the result code is 0, the validation message is logged if the intent carries
                // one. If there is no intent, a long toast is shown instead.
                if (result.getResultCode() == 0) {
                    Intent data = result.getData();
                    if (data != null) {
                        // The extra's key comes from the fragment's validationErrorExtra field; an
                        // intent without that message leads to nothing further.
                        String errorMessage = data.getStringExtra(fragment.validationErrorExtra);
                        if (errorMessage != null) {
                            Log.e("Validation Error", "Validation failed: " + errorMessage);
                        }
                    } else {
                        Toast.makeText(fragment.getContext(), R.string.add_pack_failed, 1).show();
                    }
                }
                return;
            }
        }
    }

    /**
     * Each constructor fixes kind from the argument's static type, so the overload chosen at the
     * call site decides every later branch; no constructor sets 3 or 4.
     */
    public CallbackDispatcher(CrashlyticsNativeComponentDeferredProxy proxy) {
        this.kind = 6;
        this.target = proxy;
    }

    public CallbackDispatcher(SessionReportingCoordinator coordinator) {
        this.kind = 7;
        this.target = coordinator;
    }

    public CallbackDispatcher(MainActivity activity) {
        this.kind = 9;
        this.target = activity;
    }

    public CallbackDispatcher(HomeFragment fragment) {
        this.kind = 10;
        this.target = fragment;
    }

    public CallbackDispatcher(StickersFragment fragment) {
        this.kind = 11;
        this.target = fragment;
    }

    public CallbackDispatcher(WorkInitializer initializer) {
        this.kind = 2;
        this.target = initializer;
    }

    public CallbackDispatcher(MetricsStore store) {
        this.kind = 1;
        this.target = store;
    }

    public CallbackDispatcher(Map destination) {
        this.kind = 5;
        this.target = destination;
    }

    public CallbackDispatcher(CountDownLatch latch) {
        this.kind = 8;
        this.target = latch;
    }

    public CallbackDispatcher(CctTransportBackend backend) {
        this.kind = 0;
        this.target = backend;
    }

    /**
     * Forwards target and the provider to a static helper without checking kind, so it assumes the
     * kind-6 constructor.
     */
    public final void handle(Provider provider) {
        CrashlyticsNativeComponentDeferredProxy.a((CrashlyticsNativeComponentDeferredProxy) this.target, provider);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable leaves unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
