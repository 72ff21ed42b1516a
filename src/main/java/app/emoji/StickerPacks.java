/*
 * Groups the favourites into numbered sticker packs and starts building their files in the
 * background. buildPacks cuts Favorites.INSTANCE.items into chunks of at most 30 and wraps each
 * chunk in a StickerPack, whose index sets its name and tray file name. sync$default launches a
 * StickerSyncTask, which calls buildPacks and writes files into the lazily created directory.
 * toStoreSticker turns a pack into a StickerPackInfo that lists each combo's file name and its two
 * emoji characters.
 */
package app.emoji;

import kotlin.collections.SlidingWindowKt;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyIterator;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import sticker.Sticker;
import sticker.StickerPackInfo;

public final class StickerPacks {
    public static final StickerPacks NONE = null;
    public static final StickerPacks INSTANCE = new StickerPacks();
    /**
     * Built on the first getDirectory call through StickerDirectoryFactory and reused afterwards;
     * Kotlin's default lazy is synchronized, so concurrent first calls still run the factory once.
     */
    public static final Lazy<File> directory = LazyKt.lazy(StickerDirectoryFactory.INSTANCE);

    public static final StickerPacks getInstance() {
        return INSTANCE;
    }

    public static final File getDirectory() {
        return (File)directory.getValue();
    }

    /**
     * Acts as the default-argument bridge: when bit 0 of mask is set, the caller left force out
     * and it becomes false. The launch returns at once, and the task runs in GlobalScope on the IO
     * dispatcher, tied to no lifecycle.
     */
    public static void sync$default(StickerPacks packs, boolean force, int mask) {
        boolean forced = (mask & 1) != 0 ? false : force;
        BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), CoroutineStart.DEFAULT, new StickerSyncTask(packs, forced, null));
    }

    // Splits the favourites into packs of 30 stickers.
    public final List<StickerPack> buildPacks() {
        Favorites favorites = Favorites.EMPTY;
        List items = Favorites.INSTANCE.items;
        Intrinsics.checkNotNullParameter(items, "<this>");
        int index = 0;
        ArrayList chunks;
        if (items instanceof RandomAccess) {
            int size = items.size();
            // Sets capacity to the chunk count rounded up: 65 items give 65/30 = 2, plus 1 for the
            // remainder, so 3.
            chunks = new ArrayList(size / 30 + (size % 30 == 0 ? 0 : 1));
            // The start >= 0 check stops the loop if adding 30 overflows int.
            for (int start = 0; start >= 0 && start < size; start += 30) {
                // Every chunk except the last is full; for 65 items the sizes are 30, 30 and 5.
                int chunkSize = Math.min(30, size - start);
                ArrayList<Object> arrayList = new ArrayList<Object>(chunkSize);
                for (int i = 0; i < chunkSize; ++i) {
                    arrayList.add(items.get(i + start));
                }
                chunks.add(arrayList);
            }
        } else {
            chunks = new ArrayList();
            Iterator iterator = items.iterator();
            Intrinsics.checkNotNullParameter(iterator, "iterator");
            Iterator windows;
            if (!iterator.hasNext()) {
                windows = EmptyIterator.INSTANCE;
            } else {
                // Window size and step are both 30 and partial windows are kept, which gives the
                // same chunks as the indexed path; an empty list gives none.
                windows = SlidingWindowKt.windowedIterator(iterator, 30, 30, true, false);
            }
            while (windows.hasNext()) {
                chunks.add((List)windows.next());
            }
        }
        ArrayList<StickerPack> packs = new ArrayList<StickerPack>(CollectionsKt.collectionSizeOrDefault(chunks, 10));
        for (Object chunk : chunks) {
            // Packs are numbered from 1, so the first pack has number 1 in its name and uses tray
            // file "1-tray.png".
            int number = index + 1;
            // Stops with an error if the counter has overflowed int, before the counter is used.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            List list = (List)chunk;
            packs.add(new StickerPack(number, "Remix Stickers #" + number, list));
            index = number;
        }
        return packs;
    }

    public static final class StickerPack {
        public final String fileName;
        public final int index;
        public final List<EmojiCombo> emojis;
        public final String name;
        public boolean downloaded;

        public StickerPack(int index, String name, List<EmojiCombo> list) {
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(list, "emojis");
            this.index = index;
            this.name = name;
            this.emojis = list;
            // Derived only from index, so packs with the same index share one tray file in the
            // sticker directory.
            this.fileName = index + "-tray.png";
        }

        public final String getIndexText() {
            return String.valueOf(this.index);
        }

        public final StickerPackInfo toStoreSticker() {
            StickerPackInfo info = new StickerPackInfo(this.getIndexText(), this.name, "Example Studio", this.fileName, null, "https://publisher.example", null, null, "1", true);
            Iterable<EmojiCombo> combos = this.emojis;
            ArrayList<Sticker> stickers = new ArrayList<Sticker>(CollectionsKt.collectionSizeOrDefault(combos, 10));
            for (EmojiCombo combo : combos) {
                // Each sticker uses the combo's sticker file name, the same name StickerSyncTask
                // writes the image to, and is tagged with the unicode of both emojis.
                stickers.add(new Sticker(combo.getStickerFileName(), CollectionsKt.listOf(new String[]{combo.emoji1.getUnicode(), combo.emoji2.getUnicode()})));
            }
            info.stickers = stickers;
            // totalSize is recomputed from zero as the sum of each sticker's size.
            info.totalSize = 0L;
            for (Sticker sticker : stickers) {
                info.totalSize += sticker.size;
            }
            info.iosAppStoreLink = "https://itunes.apple.com/app/idAPP_STORE_ID";
            info.androidPlayStoreLink = "https://play.google.com/store/apps/details?id=com.example.remix";
            return info;
        }
    }
}
