/*
 * Two-level bitmap cache for emoji, keyed by each emoji's hash name: an in-memory LRU sized in
 * kilobytes sits in front of a journaled disk cache under the app cache directory. save renders
 * the emoji, puts the result in memory, then writes it as a PNG through a disk editor. load checks
 * memory first, then reads the disk entry, decodes it and puts the result back in memory. The disk
 * cache's lruEntries, journal and editors are touched only inside blocks synchronized on the
 * DiskCache object. Checked exceptions escape undeclared through rethrow.
 */
package app.emoji;

import analytics.AppContext;
import analytics.AnalyticsEvents;
import cache.CacheUtil;
import cache.DiskCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import kotlin.io.CloseableKt;

/**
 *  Caching 기능 *
 *
 * EmojiImageCache.save(EmojiImageCache cache, Emoji emoji, Bitmap bitmap, int mask);
 *
 * EmojiImageCache.INSTANCE.load(Emoji emoji) -> Nullable;
 *
 * 기본 메모리 캐시와 디스크 캐시를 함께 사용
 * memoryCache(LruCache<String, Bitmap>) -> diskCache(DiskCache -> File)
 *
 * */
public final class EmojiImageCache {

    /**
     * Built eagerly when the class initializes, so AppContext.context must already be set before
     * anything touches EmojiImageCache.
     */
    public static final EmojiImageCache INSTANCE = new EmojiImageCache();

    public LruCache<String, Bitmap> memoryCache;

    public DiskCache diskCache;

    /**
     * The image that is stored and returned is the one rendered here from emoji at 200 with 0.0F.
     * A failed disk write is recorded and swallowed, but a throw from rendering or from opening
     * the editor escapes through rethrow.
     */
    public static Bitmap save(EmojiImageCache cache, Emoji emoji, Bitmap bitmap, int mask) {
        try {
            String key = emoji.getHashName();
            Bitmap cached = emoji.renderBitmap(200, 0.0F);

            LruCache<String, Bitmap> memory = cache.memoryCache;
            memory.put(key, cached);

            DiskCache disk = cache.diskCache;

            // open an editor for the key, or none if another edit is in progress
            DiskCache.Editor editor;
            // Creating the entry when it is absent lets a first save proceed. If another editor
            // already holds the entry, editor stays null, the disk write is skipped, and the
            // memory copy still stands.
            opened: {
                synchronized (disk) {
                    disk.checkNotClosed();
                    disk.validateKey(key);
                    DiskCache.Entry entry = disk.lruEntries.get(key);
                    if (entry == null) {
                        entry = disk.new Entry(key, null);
                        disk.lruEntries.put(key, entry);
                    } else if (entry.currentEditor != null) {
                        editor = null;
                        break opened;
                    }
                    editor = disk.new Editor(entry, null);
                    entry.currentEditor = editor;
                    // The DIRTY line is written and flushed before any data, so the journal marks
                    // the key as being edited first.
                    disk.journalWriter.write("DIRTY " + key + "\n");
                    disk.journalWriter.flush();
                }
            }

            if (editor != null) {
                DiskCache owner = editor.outer;

                OutputStream out;
                created: {
                    synchronized (owner) {
                        DiskCache.Entry entry = editor.entry;
                        // Refuses to write through an editor that no longer owns its entry.
                        if (entry.currentEditor != editor) {
                            throw new IllegalStateException();
                        }

                        // For an entry with no readable value yet, value 0 is marked as written
                        // before its stream opens.
                        if (!entry.readable) {
                            editor.written[0] = true;
                        }

                        File file = entry.dirtyFile(0);
                        FileOutputStream fos;
                        try {
                            // If the dirty file cannot be opened, the cache directory is created
                            // and the open is retried once. A second failure sends the PNG to
                            // NULL_OUTPUT_STREAM, so its bytes are discarded.
                            fos = new FileOutputStream(file);
                        } catch (FileNotFoundException e) {
                            editor.outer.directory.mkdirs();
                            try {
                                fos = new FileOutputStream(file);
                            } catch (FileNotFoundException fileNotFoundException) {
                                out = DiskCache.NULL_OUTPUT_STREAM;
                                break created;
                            }
                        }
                        out = editor.new GuardedOutputStream(fos, null);
                    }
                }

                // write the PNG, then commit or drop the edit
                try {
                    try {
                        // Quality 100 is passed, but PNG output is lossless regardless.
                        cached.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (Throwable throwable) {
                        // The stream is closed with the throwable attached and then rethrown; an
                        // Exception reaches the catch below and aborts the edit.
                        CloseableKt.closeFinally(out, throwable);
                        throw throwable;
                    }

                    CloseableKt.closeFinally(out, null);
                    // After the stream is closed, editor.hasErrors decides the outcome: with
                    // errors the edit completes as failed and the key is removed from the disk
                    // cache, otherwise it is committed.
                    if (editor.hasErrors) {
                        DiskCache.completeEdit(editor.outer, editor, false);
                        editor.outer.remove(editor.entry.key);
                    } else {
                        DiskCache.completeEdit(editor.outer, editor, true);
                    }
                } catch (Exception e) {
                    // Disk failures are logged and swallowed; the bitmap is still returned and
                    // stays in the memory cache.
                    editor.abort();
                    AnalyticsEvents.logger.recordException(e);
                }
            }

            return cached;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns null when the key is in neither cache, when an entry file is missing, or when
     * decoding fails. A disk hit is copied into the memory cache, so the next load skips the disk.
     */
    public final Bitmap load(Emoji emoji) {
        try {
            String key = emoji.getHashName();
            LruCache<String, Bitmap> memory = this.memoryCache;

            Bitmap uncachedCopy = memory.get(key);
            if (uncachedCopy != null) {
                return uncachedCopy;
            }

            // fall back to the disk cache
            DiskCache disk = this.diskCache;

            DiskCache.Snapshot snapshot = null;
            synchronized (disk) {
                disk.checkNotClosed();
                disk.validateKey(key);
                DiskCache.Entry entry = disk.lruEntries.get(key);
                // Entries not marked readable are treated as misses and yield null.
                if (entry != null && entry.readable) {
                    InputStream[] ins = new InputStream[disk.valueCount];
                    int index = 0;

                    try {
                        // One stream per value is opened under the lock. If any file is missing,
                        // the catch closes the streams opened so far, stopping at the first null
                        // slot.
                        while (index < disk.valueCount) {
                            ins[index] = new FileInputStream(entry.cleanFile(index));
                            ++index;
                        }
                    } catch (FileNotFoundException e) {
                        int closeIndex;
                        for (closeIndex = 0; closeIndex < disk.valueCount && ins[closeIndex] != null; ++closeIndex) {
                            CacheUtil.closeQuietly(ins[closeIndex]);
                        }

                        return null;
                    }

                    // Each hit counts as a redundant op and appends a READ line. When
                    // journalRebuildRequired reports true, cleanup is queued on the executor
                    // rather than run under the lock.
                    ++disk.redundantOpCount;
                    disk.journalWriter.append("READ " + key + '\n');
                    if (disk.journalRebuildRequired()) {
                        disk.executorService.submit(disk.cleanupCallable);
                    }

                    snapshot = disk.new Snapshot(key, entry.sequenceNumber, ins, entry.lengths, null);
                }
            }

            if (snapshot == null) {
                return null;
            }

            // Only stream 0 is decoded, and every stream is closed afterwards. A null decode is
            // not put into the memory cache.
            uncachedCopy = BitmapFactory.decodeStream(snapshot.streams[0]);
            for (InputStream in : snapshot.streams) {
                CacheUtil.closeQuietly(in);
            }
            if (uncachedCopy != null) {
                this.memoryCache.put(key, uncachedCopy);
            }

            return uncachedCopy;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public EmojiImageCache() {
        try {
            // The memory budget is one eighth of the max heap, in KB to match BitmapCache.sizeOf;
            // for example, a 256 MB heap gives 262144 KB and so a 32768 KB cache.
            int maxMemoryInKB = (int) (Runtime.getRuntime().maxMemory() / (long)1024);
            int cacheSizeInKB = maxMemoryInKB / 8;
            this.memoryCache = new BitmapCache(cacheSizeInKB);

            Context context = AppContext.context;
            String cacheDir = context.getCacheDir().getPath();

            File directory = new File(cacheDir + File.separator + "CachedImages");
            // The disk limit is 10 MiB, i.e. 10485760 bytes.
            long maxSize = 10 * ((long)1024 * (long)1024);
            if (maxSize <= 0L) {
                throw new IllegalArgumentException("maxSize <= 0");
            }

            // restore the journal from its backup if needed
            File backupFile = new File(directory, "journal.bkp");
            // A leftover journal.bkp is deleted when a journal exists, and otherwise renamed to
            // journal so its entries are kept.
            if (backupFile.exists()) {
                File journalFile = new File(directory, "journal");
                if (journalFile.exists()) {
                    backupFile.delete();
                } else {
                    DiskCache.renameTo(backupFile, journalFile, false);
                }
            }

            DiskCache disk = new DiskCache(directory, 1, 1, maxSize);
            opened: {
                // An existing journal is replayed and then reopened for appending. An IOException
                // logs the directory as corrupt, closes the cache, deletes its contents and falls
                // through to a fresh cache.
                if (disk.journalFile.exists()) {
                    try {
                        disk.readJournal();
                        disk.processJournal();
                        disk.journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(disk.journalFile, true), CacheUtil.CHARSET));
                        break opened;
                    } catch (IOException e) {
                        System.out.println("DiskLruCache " + directory + " is corrupt: " + e.getMessage() + ", removing");
                        disk.close();
                        CacheUtil.deleteContents(disk.directory);
                    }
                }

                // start with an empty cache
                directory.mkdirs();
                // A new DiskCache replaces the closed one, and rebuildJournal writes its initial
                // journal.
                disk = new DiskCache(directory, 1, 1, maxSize);
                disk.rebuildJournal();
            }
            this.diskCache = disk;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so the compiler demands no throws
        // clause. The method never returns; callers write throw rethrow(...) only to satisfy flow
        // analysis.
        throw (T) thrown;
    }

    public static final EmojiImageCache EMPTY = null;
}
