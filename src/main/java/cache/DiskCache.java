/*
 * Keeps cached files under one directory: each key has valueCount files named key.i, with
 * key.i.tmp used while an edit is open, and the in-memory lruEntries, size and redundantOpCount
 * mirror an append-only journal. A caller brings a cache up by calling readJournal and then
 * processJournal on an existing journal, or by calling rebuildJournal to start a fresh one.
 * journalWriter must be open before edits or removals, because checkNotClosed and completeEdit
 * write through it. Every mutation holds the cache's monitor. Cleanup runs on executorService and
 * takes the same monitor, so it never interleaves with an edit.
 */
package cache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * A disk LRU cache of up to maxSize bytes: each key holds valueCount files, and a journal records
 * every edit (DIRTY, then CLEAN with the lengths or REMOVE), removal and read, so the cache is
 * rebuilt from it on the next start. The journal is written anew, compacted, once redundant lines
 * pile up. Callers open editors and snapshots through the members below (see EmojiImageCache).
 */
public final class DiskCache {
    /**
     * MAGIC, VERSION, appVersion, valueCount and a blank line form the five-line header that
     * readJournal checks and rebuildJournal writes.
     */
    static final String MAGIC = "cache.DiskCache";
    static final String VERSION = "1";
    /**
     * Keys become file names and space-separated journal tokens, so they are limited to these
     * characters.
     */
    private static final Pattern KEY = Pattern.compile("[a-z0-9_-]{1,120}");

    /** Takes what is written to it and keeps nothing. */
    public static final OutputStream NULL_OUTPUT_STREAM = new OutputStream() {
        @Override
        public void write(int b) {
        }
    };

    public final File directory;
    public final File journalFile;
    private final File journalFileTmp;
    private final File journalFileBackup;
    private final int appVersion;
    public final int valueCount;
    private final long maxSize;
    /**
     * Sum of the lengths of counted entries. processJournal, completeEdit and remove change it.
     */
    private long size;
    /**
     * Null means closed: checkNotClosed throws and the cleanup callable does nothing.
     */
    public Writer journalWriter;
    /** In access order: the eldest entry is the least recently used. */
    public final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<>(0, 0.75f, true);
    /** Journal lines that the current entries no longer need. */
    public int redundantOpCount;
    /**
     * Starts at 0 for each instance and is not written to the journal.
     */
    private long nextSequenceNumber;

    /** One background thread, which ends when idle. */
    public final ExecutorService executorService = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /** Trims to maxSize and rebuilds the journal when it needs it. */
    public final Callable<Void> cleanupCallable = new Callable<Void>() {
        @Override
        public Void call() throws Exception {
            synchronized (DiskCache.this) {
                if (journalWriter == null) {
                    return null;
                }
                // Trimming happens first, so a rebuilt journal already leaves out the evicted
                // entries.
                trimToSize();
                if (journalRebuildRequired()) {
                    rebuildJournal();
                }
            }
            return null;
        }
    };

    /**
     * Only computes paths; no file is touched here.
     */
    public DiskCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        journalFile = new File(directory, "journal");
        journalFileTmp = new File(directory, "journal.tmp");
        journalFileBackup = new File(directory, "journal.bkp");
    }

    /** Replays the journal into lruEntries; a bad header or line throws IOException. */
    public void readJournal() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(journalFile), CacheUtil.CHARSET))) {
            // A different appVersion or valueCount makes an old journal fail here, just like
            // corrupt data.
            String[] header = {reader.readLine(), reader.readLine(), reader.readLine(), reader.readLine(), reader.readLine()};
            if (!MAGIC.equals(header[0]) || !VERSION.equals(header[1]) || !String.valueOf(appVersion).equals(header[2])
                    || !String.valueOf(valueCount).equals(header[3]) || !"".equals(header[4])) {
                throw new IOException("unexpected journal header: " + String.join(", ", header));
            }
            int lineCount = 0;
            for (String line; (line = reader.readLine()) != null; lineCount++) {
                readJournalLine(line);
            }
            // Lines beyond one per live entry are redundant. For example, DIRTY a, CLEAN a and
            // READ a are 3 lines for 1 entry, giving 2.
            redundantOpCount = lineCount - lruEntries.size();
        }
    }

    private void readJournalLine(String line) throws IOException {
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("unexpected journal line: " + line);
        }
        String key = parts[1];
        // A REMOVE drops the entry. Later lines for the same key create it again.
        if (parts[0].equals("REMOVE") && parts.length == 2) {
            lruEntries.remove(key);
            return;
        }
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key, null);
            lruEntries.put(key, entry);
        }
        // CLEAN must carry exactly valueCount lengths. With valueCount 2, "CLEAN k 120 340" has 4
        // parts.
        if (parts[0].equals("CLEAN") && parts.length == 2 + valueCount) {
            entry.readable = true;
            entry.currentEditor = null;
            try {
                for (int i = 0; i < valueCount; i++) {
                    entry.lengths[i] = Long.parseLong(parts[2 + i]);
                }
            } catch (NumberFormatException e) {
                throw new IOException("unexpected journal line: " + line);
            }
        } else if (parts[0].equals("DIRTY") && parts.length == 2) {
            // Marks an edit in progress. A later CLEAN clears it; if none follows, processJournal
            // discards the entry.
            entry.currentEditor = new Editor(entry, null);
        } else if (!parts[0].equals("READ") || parts.length != 2) {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /** Counts the size of the readable entries and drops those whose edit never ended. */
    public void processJournal() throws IOException {
        // Left over from an interrupted rebuild.
        journalFileTmp.delete();
        for (Iterator<Entry> it = lruEntries.values().iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            for (int i = 0; i < valueCount; i++) {
                // Entries with no open edit add their lengths. For entries left DIRTY, both clean
                // and dirty files are deleted and the entry is dropped below.
                if (entry.currentEditor == null) {
                    size += entry.lengths[i];
                } else {
                    entry.cleanFile(i).delete();
                    entry.dirtyFile(i).delete();
                }
            }
            if (entry.currentEditor != null) {
                entry.currentEditor = null;
                it.remove();
            }
        }
    }

    /** Writes a journal of just the current entries, replacing the old one safely. */
    public synchronized void rebuildJournal() throws IOException {
        // The old writer must be closed before its file is renamed away.
        if (journalWriter != null) {
            journalWriter.close();
        }
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFileTmp), CacheUtil.CHARSET))) {
            writer.write(MAGIC + "\n" + VERSION + "\n" + appVersion + "\n" + valueCount + "\n\n");
            for (Entry entry : lruEntries.values()) {
                // Entries being edited stay DIRTY, so the CLEAN or REMOVE that completeEdit writes
                // later still pairs with it. READ and REMOVE lines are not carried over, which is
                // what compacts the journal.
                writer.write(entry.currentEditor != null ? "DIRTY " + entry.key + "\n" : "CLEAN " + entry.key + entry.getLengths() + "\n");
            }
        }
        // The old journal survives as journal.bkp until the new one is in place, and it is deleted
        // only after the second rename.
        if (journalFile.exists()) {
            renameTo(journalFile, journalFileBackup, true);
        }
        renameTo(journalFileTmp, journalFile, false);
        journalFileBackup.delete();
        // Appends after the header and entries just written.
        journalWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(journalFile, true), CacheUtil.CHARSET));
        redundantOpCount = 0;
    }

    /**
     * File.renameTo reports failure by returning false. Whether it replaces an existing target
     * depends on the platform, so the target is deleted first when asked.
     */
    public static void renameTo(File from, File to, boolean deleteDestination) throws IOException {
        if (deleteDestination && to.exists() && !to.delete()) {
            throw new IOException("failed to delete " + to);
        }
        if (!from.renameTo(to)) {
            throw new IOException("failed to rename " + from + " to " + to);
        }
    }

    /**
     * Ends the editor's edit: on success its dirty files become the entry's clean files (CLEAN),
     * otherwise they are deleted and a never-readable entry goes (REMOVE).
     */
    public static void completeEdit(DiskCache cache, Editor editor, boolean success) throws IOException {
        synchronized (cache) {
            Entry entry = editor.entry;
            // Only the entry's current editor may finish it. An editor already completed fails
            // here.
            if (entry.currentEditor != editor) {
                throw new IllegalStateException();
            }
            // A first publication needs every value written and its dirty file present. A missing
            // written flag aborts and throws; a missing dirty file aborts quietly.
            if (success && !entry.readable) {
                for (int i = 0; i < cache.valueCount; i++) {
                    if (!editor.written[i]) {
                        editor.abort();
                        throw new IllegalStateException("a new entry has no value " + i);
                    }
                    if (!entry.dirtyFile(i).exists()) {
                        editor.abort();
                        return;
                    }
                }
            }
            for (int i = 0; i < cache.valueCount; i++) {
                File dirty = entry.dirtyFile(i);
                if (!success) {
                    dirty.delete();
                } else if (dirty.exists()) {
                    File clean = entry.cleanFile(i);
                    dirty.renameTo(clean);
                    long oldLength = entry.lengths[i];
                    entry.lengths[i] = clean.length();
                    // Adds the change in length, e.g. old 100 and new 250 add 150.
                    cache.size += entry.lengths[i] - oldLength;
                }
            }
            // The closing line makes the entry's DIRTY line redundant.
            cache.redundantOpCount++;
            entry.currentEditor = null;
            // A failed edit of a published entry still writes CLEAN, because its old files remain.
            // Only a never-published entry is removed.
            if (entry.readable | success) {
                entry.readable = true;
                cache.journalWriter.write("CLEAN " + entry.key + entry.getLengths() + "\n");
                if (success) {
                    // Only a successful commit advances the sequence number.
                    entry.sequenceNumber = cache.nextSequenceNumber++;
                }
            } else {
                cache.lruEntries.remove(entry.key);
                cache.journalWriter.write("REMOVE " + entry.key + "\n");
            }
            cache.journalWriter.flush();
            // The callable takes this same monitor, so it waits until this method returns.
            if (cache.size > cache.maxSize || cache.journalRebuildRequired()) {
                cache.executorService.submit(cache.cleanupCallable);
            }
        }
    }

    /** Rebuilds only when the journal holds at least 2000 redundant lines and more than live ones. */
    public boolean journalRebuildRequired() {
        // For example, 2500 redundant lines with 3000 entries gives false, and 2500 with 2000
        // gives true.
        return redundantOpCount >= 2000 && redundantOpCount >= lruEntries.size();
    }

    /** Drops the key's entry and files unless it is being edited; false when there was none. */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        // An entry that is being edited is left alone.
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < valueCount; i++) {
            File file = entry.cleanFile(i);
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
            // The length is subtracted even when the file was already gone.
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        redundantOpCount++;
        // This line is not flushed here; a later completeEdit flushes the writer, and close
        // flushes it too.
        journalWriter.append("REMOVE " + key + "\n");
        lruEntries.remove(key);
        if (journalRebuildRequired()) {
            executorService.submit(cleanupCallable);
        }
        return true;
    }

    private void trimToSize() throws IOException {
        while (size > maxSize) {
            // The first key in access order is the least recently used one, so eviction goes
            // eldest first.
            remove(lruEntries.keySet().iterator().next());
        }
    }

    public void checkNotClosed() {
        if (journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    public void validateKey(String key) {
        // For example, "Emoji" fails because of its capital letter.
        if (!KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("keys must match regex [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    /** Aborts open edits, trims and closes the journal; a closed cache takes no more calls. */
    public synchronized void close() throws IOException {
        if (journalWriter == null) {
            return;
        }
        // Iterates over a copy because abort can remove entries from lruEntries.
        for (Entry entry : new ArrayList<>(lruEntries.values())) {
            if (entry.currentEditor != null) {
                entry.currentEditor.abort();
            }
        }
        trimToSize();
        journalWriter.close();
        // Later calls then fail checkNotClosed, and a second close returns at once.
        journalWriter = null;
    }

    public final class Entry {
        public final String key;
        public final long[] lengths;
        /** True once the entry has been published. */
        public boolean readable;
        /** The ongoing edit, or null. */
        public Editor currentEditor;
        /** The sequence number of the most recently committed edit. */
        public long sequenceNumber;

        public Entry(String key, Object marker) {
            this.key = key;
            // One length per value, all 0 until a CLEAN line or a commit sets them.
            this.lengths = new long[valueCount];
        }

        /**
         * Each value adds a leading space, e.g. [120, 340] gives " 120 340", written straight
         * after the key.
         */
        String getLengths() {
            StringBuilder result = new StringBuilder();
            for (long length : lengths) {
                result.append(' ').append(length);
            }
            return result.toString();
        }

        public File cleanFile(int i) {
            // For example, key "abc" and value 1 give "abc.1", and dirtyFile gives "abc.1.tmp".
            return new File(directory, key + "." + i);
        }

        public File dirtyFile(int i) {
            return new File(directory, key + "." + i + ".tmp");
        }
    }

    public final class Editor {
        /**
         * completeEdit is static, so abort passes the owning cache explicitly.
         */
        public final DiskCache outer = DiskCache.this;
        public final Entry entry;
        /** Which values a new entry's edit has written. */
        public final boolean[] written;
        /** Set when writing a value failed. */
        public boolean hasErrors;

        public Editor(Entry entry, Object marker) {
            this.entry = entry;
            // Only a new entry must write every value, and completeEdit reads written only when
            // the entry is not readable.
            this.written = entry.readable ? null : new boolean[valueCount];
        }

        public void abort() throws IOException {
            completeEdit(outer, this, false);
        }

        /** Turns write failures into hasErrors, so the edit is not committed. */
        public final class GuardedOutputStream extends FilterOutputStream {
            /**
             * Each write, flush and close swallows IOException and sets hasErrors on the enclosing
             * Editor.
             */
            public GuardedOutputStream(OutputStream out, Object marker) {
                super(out);
            }

            @Override
            public void write(int oneByte) {
                try {
                    out.write(oneByte);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void write(byte[] buffer, int offset, int length) {
                try {
                    out.write(buffer, offset, length);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void close() {
                try {
                    out.close();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void flush() {
                try {
                    out.flush();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }
        }
    }

    /** The values of an entry as they were when read. */
    public final class Snapshot {
        public final String key;
        public final long sequenceNumber;
        public final InputStream[] streams;
        public final long[] lengths;

        public Snapshot(String key, long sequenceNumber, InputStream[] streams, long[] lengths, Object marker) {
            this.key = key;
            this.sequenceNumber = sequenceNumber;
            this.streams = streams;
            this.lengths = lengths;
        }
    }
}
