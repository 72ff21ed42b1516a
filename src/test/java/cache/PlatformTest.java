/*
 * Tests lower-level pieces of the app on Robolectric. The emoji image cache is checked across
 * memory eviction, restarts, a corrupt journal and an edit in progress. The transport backend is
 * run against a local HTTP server, and then come the cursor readers and dispatched callbacks on an
 * in-memory SQLite database, the text and coroutine helpers, thread-context update and restore,
 * and two Material widgets. Each test builds its own objects, except that the cache tests share
 * the on-disk cache through new EmojiImageCache instances.
 */
package cache;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.widget.CompoundButtonCompat;

import app.emoji.Emoji;
import app.emoji.EmojiImageCache;
import app.transport.CallbackDispatcher;
import app.transport.CctTransportBackend;
import app.transport.SwitchFunction;
import app.ui.checkbox.MaterialCheckBox;
import chip.ChipOutlineProvider;
import coroutine.threadcontext.ThreadContextKtKt;
import synchronization.SynchronizationException;
import util.TextUtils2;

import com.google.android.material.chip.Chip;
import com.google.firebase.encoders.DataEncoder;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.ThreadContextElementKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * Every cache test stores and loads this one emoji, so all of them touch the same disk entry.
     */
    private final Emoji emoji = new Emoji("1f600");

    private File cleanFile(EmojiImageCache cache) {
        // Looks up the disk cache's entry for the emoji's hash name and returns its first clean
        // file. The emoji must already have been saved, or the lookup has no entry.
        return cache.diskCache.lruEntries.get(emoji.getHashName()).cleanFile(0);
    }

    @Test
    public void imageCacheKeepsImagesAcrossRestartsAndMissesWhatIsGone() throws Exception {
        EmojiImageCache cache = new EmojiImageCache();
        Bitmap saved = EmojiImageCache.save(cache, emoji, null, 2);
        // Evicting the memory cache forces the next load to read from disk.
        cache.memoryCache.evictAll();
        assertEquals(saved.getWidth(), cache.load(emoji).getWidth());
        // Disk hits close the files they read.
        int open = new File("/proc/self/fd").list().length;
        // The process's open descriptors are counted from /proc/self/fd. Twenty disk loads may add
        // fewer than 10, so a file left open on each load would fail the check.
        for (int i = 0; i < 20; i++) {
            cache.memoryCache.evictAll();
            assertNotNull(cache.load(emoji));
        }
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
        // A new cache instance over the same directory stands in for an app restart and must find
        // the saved image.
        EmojiImageCache restarted = new EmojiImageCache();
        assertEquals(saved.getWidth(), restarted.load(emoji).getWidth());

        // Once the clean file is deleted, the journal entry alone is not enough: the load misses
        // and returns null.
        assertTrue(cleanFile(restarted).delete());
        restarted.memoryCache.evictAll();
        assertNull(restarted.load(emoji));
    }

    @Test
    public void corruptJournalStartsEmpty() throws Exception {
        EmojiImageCache cache = new EmojiImageCache();
        EmojiImageCache.save(cache, emoji, null, 2);
        File image = cleanFile(cache);
        // Overwriting the journal with text that is not a journal makes the next cache start
        // empty. The assertions below show that it also deletes the image file left from before.
        Files.write(cache.diskCache.journalFile.toPath(), "not a journal\n".getBytes());
        EmojiImageCache fresh = new EmojiImageCache();
        assertNull(fresh.load(emoji));
        assertFalse(image.exists());
        // Saving into the fresh cache must write a usable journal again, because a third instance
        // loads the image.
        EmojiImageCache.save(fresh, emoji, null, 2);
        fresh.memoryCache.evictAll();
        assertNotNull(new EmojiImageCache().load(emoji));
    }

    @Test
    public void editInProgressSkipsTheDiskWrite() {
        EmojiImageCache cache = new EmojiImageCache();
        DiskCache disk = cache.diskCache;
        // An entry with an editor already attached stands for a write in progress under the same
        // key.
        DiskCache.Entry entry = disk.new Entry(emoji.getHashName(), null);
        entry.currentEditor = disk.new Editor(entry, null);
        disk.lruEntries.put(entry.key, entry);
        // Saving still returns the bitmap, but no dirty or clean file is written. Once memory is
        // evicted, the load misses.
        assertNotNull(EmojiImageCache.save(cache, emoji, null, 2));
        assertFalse(entry.dirtyFile(0).exists() || entry.cleanFile(0).exists());
        cache.memoryCache.evictAll();
        assertNull(cache.load(emoji));
    }

    /**
     * Encodes any object as a JSON object whose "body" holds its toString. This lets the server
     * check the exact bytes the backend sends.
     */
    private static final DataEncoder ENCODER = new DataEncoder() {
        @Override
        public void encode(Object o, Writer writer) throws IOException {
            writer.write(encode(o));
            writer.flush();
        }

        @Override
        public String encode(Object o) {
            return "{\"body\":\"" + o + "\"}";
        }
    };

    private static CctTransportBackend.HttpResponse post(String url) throws IOException {
        // The dispatcher wraps the backend and applies it to a request for the URL with body "hi"
        // and key "key".
        CctTransportBackend backend = new CctTransportBackend(ENCODER, 5000);
        return (CctTransportBackend.HttpResponse) new CallbackDispatcher(backend).apply(new CctTransportBackend.HttpRequest(new URL(url), "hi", "key"));
    }

    @Test
    public void transportPostsGzipAndReadsStatusRedirectAndWait() throws Exception {
        HttpServer server = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        List<String> bodies = new ArrayList<>();
        // The handler takes the status code from the first three path characters, adds a Location
        // header for 3xx codes, and gzips the reply when the path ends in "gzip".
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The request body is read through a gunzip stream, so the backend must gzip what it
            // posts. The key arrives in the X-Goog-Api-Key header.
            bodies.add(exchange.getRequestHeaders().getFirst("X-Goog-Api-Key") + " " + new String(kotlin.io.ByteStreamsKt.readBytes(new GZIPInputStream(exchange.getRequestBody()))));
            int code = Integer.parseInt(path.substring(1, 4));
            if (code / 100 == 3) {
                exchange.getResponseHeaders().add("Location", "http://127.0.0.1/next");
            }
            boolean gzip = path.endsWith("gzip");
            if (gzip) {
                exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(code, 0);
            OutputStream out = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody();
            // The wait time is sent as the string "1500" in the gzip reply and as the number 42 in
            // the plain one, so both forms must be parsed.
            out.write((gzip ? "{\"nextRequestWaitMillis\":\"1500\"}" : "{\"nextRequestWaitMillis\":42}").getBytes());
            out.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            CctTransportBackend.HttpResponse response = post(base + "200gzip");
            assertEquals(200, response.code);
            assertEquals(1500, response.nextRequestWaitMillis);
            assertEquals("key {\"body\":\"hi\"}", bodies.get(0));
            // The plain reply must yield the numeric wait of 42.
            assertEquals(42, post(base + "200plain").nextRequestWaitMillis);
            // Each of 301, 302 and 307 must keep its status code and expose the Location header as
            // the redirect URL.
            for (String code : new String[]{"301", "302", "307"}) {
                response = post(base + code);
                assertEquals(Integer.parseInt(code), response.code);
                assertEquals(new URL("http://127.0.0.1/next"), response.redirectUrl);
            }
            // A 404 has no Location header, so no redirect URL is set.
            response = post(base + "404");
            assertEquals(404, response.code);
            assertNull(response.redirectUrl);
        } finally {
            server.stop(0);
        }
        // Binding a socket to port 0 and closing it gives a port with no listener. A request that
        // fails to connect is reported as code 500.
        ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        int closedPort = socket.getLocalPort();
        socket.close();
        assertEquals(500, post("http://127.0.0.1:" + closedPort + "/").code);
    }

    @Test
    public void cursorReadersReadEventRows() {
        // A null path creates an in-memory database, so the test leaves no file behind.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE m (id INTEGER, name TEXT, value TEXT, data BLOB)");
        Cursor empty = db.rawQuery("SELECT id FROM m", null);
        // On an empty cursor, CURSOR_ID returns null and BLOB_CONCAT returns an empty array rather
        // than null.
        assertNull(SwitchFunction.CURSOR_ID.apply(empty));
        assertArrayEquals(new byte[0], (byte[]) SwitchFunction.BLOB_CONCAT.apply(db.rawQuery("SELECT data FROM m", null)));
        db.execSQL("INSERT INTO m VALUES (7, 'a', 'x', X'010203'), (7, 'b', 'y', X'0405'), (9, 'a', 'x', X'06'), (7, 'a', 'x', X'')");
        // CURSOR_ID reads the first row's id, which is 7.
        assertEquals(7L, SwitchFunction.CURSOR_ID.apply(db.rawQuery("SELECT id FROM m", null)));
        // BLOB_CONCAT appends every row's blob in row order: 01 02 03 + 04 05 + 06 + empty gives 1
        // to 6.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, (byte[]) SwitchFunction.BLOB_CONCAT.apply(db.rawQuery("SELECT data FROM m", null)));
        Map<Long, Set<persistence.EventStore.Metadata>> byId = new HashMap<>();
        // The dispatcher fills the map with each id's name and value pairs and returns null. Id 7
        // has (a, x) twice and (b, y) once, so its set has 2 entries.
        assertNull(new CallbackDispatcher(byId).apply(db.rawQuery("SELECT id, name, value FROM m", null)));
        assertEquals(2, byId.get(7L).size());
        persistence.EventStore.Metadata only = byId.get(9L).iterator().next();
        assertEquals("a=x", only.key + "=" + only.value);
    }

    @Test
    public void criticalSectionsLoadMetricsAndScheduleEveryActiveContext() {
        Object metrics = new Object();
        // Wrapped around a metrics store, execute() returns exactly the object the store loads.
        assertSame(metrics, new CallbackDispatcher((persistence.MetricsStore) () -> metrics).execute());
        runtime.TransportContext first = new runtime.TransportContext(), second = new runtime.TransportContext();
        List<Object> scheduled = new ArrayList<>();
        // Wrapped around a work initializer, execute() schedules each context from the supplier
        // once, with attempt 1 and in list order.
        new CallbackDispatcher(new scheduling.WorkInitializer(() -> Arrays.asList(first, second),
                (context, attempt) -> scheduled.add(Arrays.asList(context, attempt)))).execute();
        assertEquals(Arrays.asList(Arrays.asList(first, 1), Arrays.asList(second, 1)), scheduled);
    }

    @Test
    public void lockAndOpenTimeoutsThrowWithTheirCause() {
        Throwable cause = new RuntimeException("busy");
        // Each timeout function throws SynchronizationException and keeps the given throwable as
        // its cause.
        for (SwitchFunction f : new SwitchFunction[]{SwitchFunction.DB_OPEN_TIMEOUT, SwitchFunction.LOCK_TIMEOUT}) {
            try {
                f.apply(cause);
                fail();
            } catch (SynchronizationException e) {
                assertSame(cause, e.getCause());
            }
        }
    }

    @Test
    public void interleaveAndStartCoroutine() {
        // interleave takes characters alternately, starting with the first string: "ace" and "bd"
        // give a, b, c, d, e.
        assertEquals("abcde", TextUtils2.interleave("ace", "bd"));
        assertEquals("", TextUtils2.interleave("", ""));
        // The first string must have the same length as the second or be one longer. A longer
        // second string, or a first string two longer, throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> TextUtils2.interleave("a", "bc"));
        assertThrows(IllegalArgumentException.class, () -> TextUtils2.interleave("abc", "d"));

        List<Object> results = new ArrayList<>();
        Continuation<Object> completion = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                results.add(result);
            }
        };
        // startCoroutine runs the block on the receiver and resumes the completion with its value.
        TextUtils2.startCoroutine((receiver, cont) -> "got " + receiver, "x", completion);
        assertEquals("got x", results.get(0));
        IllegalStateException thrown = new IllegalStateException();
        // A block that throws resumes the completion with a failure result. throwOnFailure
        // rethrows that exact exception.
        TextUtils2.startCoroutine((receiver, cont) -> { throw thrown; }, "x", completion);
        try {
            ResultKt.throwOnFailure(results.get(1));
            fail();
        } catch (IllegalStateException e) {
            assertSame(thrown, e);
        }
    }

    @Test
    public void threadContextIsUpdatedAndRestoredForOneAndTwoElements() {
        ThreadLocal<String> first = ThreadLocal.withInitial(() -> "a");
        ThreadLocal<String> second = ThreadLocal.withInitial(() -> "b");
        CoroutineContext one = ThreadContextElementKt.asContextElement(first, "x");
        CoroutineContext two = one.plus(ThreadContextElementKt.asContextElement(second, "y"));
        // updateThreadContext sets each ThreadLocal element to its value and returns the old
        // state. restoreThreadContext needs that state to put the old values back.
        Object state = ThreadContextKtKt.updateThreadContext(one, null);
        assertEquals("x", first.get());
        ThreadContextKtKt.restoreThreadContext(one, state);
        assertEquals("a", first.get());
        // With two elements, both thread locals are set together and both are restored together.
        state = ThreadContextKtKt.updateThreadContext(two, null);
        assertEquals("xy", first.get() + second.get());
        ThreadContextKtKt.restoreThreadContext(two, state);
        assertEquals("ab", first.get() + second.get());
        // An empty context must make the round trip without throwing.
        ThreadContextKtKt.restoreThreadContext(EmptyCoroutineContext.INSTANCE, ThreadContextKtKt.updateThreadContext(EmptyCoroutineContext.INSTANCE, null));
    }

    private static Context materialContext() {
        // The Chip and MaterialCheckBox are built in a Material Components theme because they read
        // its attributes.
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.google.android.material.R.style.Theme_MaterialComponents_Light);
    }

    @Test
    public void chipOutlineFollowsTheChipDrawable() {
        Chip chip = new Chip(materialContext());
        chip.getChipDrawable().setBounds(0, 0, 120, 40);
        Outline outline = new Outline();
        // The view handed to getOutline is a plain view, so the rectangle must come from the chip
        // drawable's bounds: 0, 0, 120, 40.
        new ChipOutlineProvider(chip).getOutline(new View(chip.getContext()), outline);
        Rect rect = new Rect();
        assertTrue(outline.getRect(rect));
        assertEquals(new Rect(0, 0, 120, 40), rect);
    }

    @Test
    public void checkBoxThemeTintTellsStatesApart() {
        MaterialCheckBox box = new MaterialCheckBox(materialContext(), null);
        // Turning on Material theme colors installs a tint list on the button.
        box.setUseMaterialThemeColors(true);
        ColorStateList tint = CompoundButtonCompat.getButtonTintList(box);
        int enabled = android.R.attr.state_enabled, checked = android.R.attr.state_checked;
        // A checked and enabled box must use the theme's activated control color. The unchecked
        // and disabled states must give colors that differ from the checked and unchecked states.
        int on = tint.getColorForState(new int[]{enabled, checked}, 0);
        int off = tint.getColorForState(new int[]{enabled}, 0);
        int disabled = tint.getColorForState(new int[]{checked}, 0);
        assertEquals(com.google.android.material.color.MaterialColors.getColor(box, com.privoro.remix.R.attr.colorControlActivated), on);
        assertNotEquals(on, off);
        assertNotEquals(off, disabled);
        // Turning theme colors off removes the tint list again.
        box.setUseMaterialThemeColors(false);
        assertNull(CompoundButtonCompat.getButtonTintList(box));
    }
}
