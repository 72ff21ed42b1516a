package app.emoji;

import a5.r_2;

import androidx.appcompat.widget.b0_2;

import com.facebook.imagepipeline.nativecode.b_2;

import i4.e_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import q5.e0_2;
import q5.w_2;

import sticker.Sticker;
import sticker.StickerPackInfo;

public final class StickerPacks {
    /**
     * Always null.
     */
    public static final StickerPacks NONE = null;
    public static final StickerPacks INSTANCE = new StickerPacks();
    public static final z4.d_2<File> directory = b_2.t(StickerDirectoryFactory.INSTANCE);

    public static final StickerPacks getInstance() {
        return INSTANCE;
    }

    public static final File getDirectory() {
        return (File)((z4.g_2)directory).getValue();
    }

    public static void sync$default(StickerPacks packs, boolean force, int mask) {
        // Bit 0 of mask set means force was not passed, so it defaults to false.
        boolean forced = (mask & 1) != 0 ? false : force;
        b_2.s(e0_2.e, w_2.a, null, new StickerSyncTask(packs, forced, null), 2, null);
    }

    // Splits the favourites into packs of 30 stickers.
    public final List<StickerPack> buildPacks() {
        Favorites favorites = Favorites.EMPTY;
        List items = Favorites.INSTANCE.items;
        e_2.f(items, "<this>");
        int index = 0;
        ArrayList chunks;
        if (items instanceof RandomAccess) {
            int size = items.size();
            // Rounds up, e.g. 65 favourites give 3 chunks of 30, 30 and 5.
            chunks = new ArrayList(size / 30 + (size % 30 == 0 ? 0 : 1));
            // The n11 >= 0 check stops the loop if adding 30 overflows int.
            for (int n11 = 0; n11 >= 0 && n11 < size; n11 += 30) {
                // Only the last chunk can be short, and no chunk is empty.
                int n12 = Math.min(30, size - n11);
                ArrayList<Object> arrayList = new ArrayList<Object>(n12);
                for (int i = 0; i < n12; ++i) {
                    arrayList.add(items.get(i + n11));
                }
                chunks.add(arrayList);
            }
        } else {
            // Lists without fast index access are read through one iterator instead of get(i). An
            // empty list yields no packs.
            chunks = new ArrayList();
            Iterator iterator = items.iterator();
            e_2.f(iterator, "iterator");
            Iterator windows;
            if (!iterator.hasNext()) {
                windows = a5.k_2.e;
            } else {
                r_2 window = new r_2(30, 30, iterator, false, true, null);
                o5.d_2 builder = new o5.d_2<>();
                builder.g = b3.c_2.d(window, builder, builder);
                windows = builder;
            }
            while (windows.hasNext()) {
                chunks.add((List)windows.next());
            }
        }
        ArrayList<StickerPack> packs = new ArrayList<StickerPack>(a5.f_2.z(chunks, 10));
        for (Object chunk : chunks) {
            // Pack numbers start at 1 and feed the name and the tray file name.
            int number = index + 1;
            if (index < 0) {
                b3.c_2.x();
                throw null;
            }
            List list = (List)chunk;
            packs.add(new StickerPack(number, b0_2.a("Remix Stickers #", number), list));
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

        /**
         * fileName comes from the number, e.g. 3 gives "3-tray.png", so numbers must be unique
         * within the sticker directory.
         */
        public StickerPack(int n10, String string2, List<EmojiCombo> list) {
            e_2.f(string2, "name");
            e_2.f(list, "emojis");
            this.index = n10;
            this.name = string2;
            this.emojis = list;
            this.fileName = n10 + "-tray.png";
        }

        public final String getIndexText() {
            return String.valueOf(this.index);
        }

        public final StickerPackInfo toStoreSticker() {
            StickerPackInfo info = new StickerPackInfo(this.getIndexText(), this.name, "Example Studio", this.fileName, null, "https://publisher.example", null, null, "1", true);
            Iterable<EmojiCombo> combos = this.emojis;
            ArrayList<Sticker> stickers = new ArrayList<Sticker>(a5.f_2.z(combos, 10));
            for (EmojiCombo combo : combos) {
                // Each sticker lists the unicode of both source emojis.
                stickers.add(new Sticker(combo.getStickerFileName(), b3.c_2.n(new String[]{combo.emoji1.getUnicode(), combo.emoji2.getUnicode()})));
            }
            info.stickers = stickers;
            // totalSize is reset, then set to the sum of the sticker sizes.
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
