/*
 * Keeps the user's list of emoji combos in memory and in favorites.json in the app files
 * directory. The constructor loads that file. If the file is missing, unreadable or yields no
 * items, it falls back to the bundled default.data asset and then syncs sticker packs. parse turns
 * a JSON array into EmojiCombo objects, and save writes items back through each combo's toJson.
 * Both file locations resolve lazily on first getValue.
 */
package app.emoji;

import analytics.AnalyticsEvents;
import analytics.AppContext;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
*
* 즐겨찾기 스티커 파일 + 기본값 가져오기
*
*  parse(favorites.json / default.data -> String json [-> JSONArray]) -> List<EmojiCombo>
*
* items ->  JSONArray [-> String json] -> favorites.json
* */

public final class Favorites {



    public static final Favorites INSTANCE = new Favorites();

    /**
     * Resolves to filesDir/favorites.json on first getValue; the file itself is not created here.
     */
    public final Lazy favoritesFile;

    private final class FavoritesFileProvider extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            var dir = AppContext.context.getFilesDir();
            return new File(dir, "favorites.json");
        }

        FavoritesFileProvider() {
            super(0);
        }
    }

    public final Lazy directory;

    public final String directoryName;

    private final class FavoritesDirectoryProvider extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            var dir = AppContext.context.getFilesDir();
            var file = new File(dir, directoryName);

            // Creates the folder on first access; an existing folder is left as is.
            file.mkdirs();
            return file;
        }

        FavoritesDirectoryProvider() {
            super(0);
        }
    }

    /**
     * Starts as an empty list and is replaced only by parse results, so it is never null after
     * construction.
     */
    public List<EmojiCombo> items;

    public Favorites() {
        this.favoritesFile = LazyKt.lazy(new FavoritesFileProvider());
        // directoryName is assigned after this Lazy is built. That works because the provider
        // reads it only on first getValue, after the constructor has set it.
        this.directory = LazyKt.lazy(new FavoritesDirectoryProvider());
        this.directoryName = "Favorites";

        this.items = new ArrayList();

        // open favorites.json 파일을 성공적으로 열면 items(List) 직렬화
        File file = (File)this.favoritesFile.getValue();
        if (file.exists()) {
            try {
                // If reading or parsing throws, the error is recorded and items stays the empty
                // list.
                this.items = this.parse(FilesKt.readText(file, Charsets.UTF_8));
            } catch (Exception e) {
                AnalyticsEvents.logger.recordException(e);
            }
        }
        // items가 비어 있으면 default.data를 불러오고 sticker sync
        if (this.items.isEmpty()) {
            try {
                // Also reached when favorites.json holds an empty array, so an emptied list brings
                // the defaults back on the next construction.
                InputStream stream = AppContext.context.getAssets().open("default.data");

                byte[] bytes = ByteStreamsKt.readBytes(stream);
                String json = new String(bytes, Charsets.UTF_8);

                this.items = this.parse(json);
                StickerPacks.sync$default(StickerPacks.INSTANCE, false, 1);
            } catch (Exception e) {
                AnalyticsEvents.logger.recordException(e);
            }
        }
    }

    /**
     * Expects each element to have e1.n and e2.n name strings and an m object mapping group keys
     * to arrays of int tone values. A missing field throws JSONException and discards the whole
     * list.
     */
    public final List<EmojiCombo> parse(String json) throws JSONException {
        JSONArray jsonArray = new JSONArray(json);
        var count = jsonArray.length();
        ArrayList items = new ArrayList(count);
        var i = 0;
        while (i < count) {
            var it = i++;
            JSONObject jsonObject = jsonArray.getJSONObject(it);
            Emoji emoji1 = new Emoji(
                    jsonObject
                    .getJSONObject("e1")
                    .getString("n")
            );

            Emoji emoji2 = new Emoji(
                    jsonObject
                            .getJSONObject("e2")
                            .getString("n")
            );

            JSONObject jsonObject3 = jsonObject.getJSONObject("m");
            SkinToneSelection tones = new SkinToneSelection();
            // Clears any tones the new selection starts with, so only groups listed in m remain.
            tones.tones.clear();
            Iterator iterator = jsonObject3.keys();

            while (iterator.hasNext()) {
                var key = (String) iterator.next();

                JSONArray jsonArray3 = jsonObject3.getJSONArray(key);
                var count3 = jsonArray3.length();
                HashSet sides = new HashSet(count3);

                var i3 = 0;
                while (i3 < count3) {
                    var it3 = i3++;
                    // Tone values that fromValue does not recognize are dropped, and repeated
                    // values collapse in the set.
                    SkinToneSelection.SkinTone side = SkinToneSelection.SkinTone.Companion.fromValue(jsonArray3.getInt(it3));

                    if (side != null) {
                        sides.add(side);
                    }
                }
                // Keys that fromKey does not recognize are skipped after their tones are read.
                // Known keys are stored under the enum constant's name rather than the JSON key.
                Emoji.EmojiGroup group = Emoji.EmojiGroup.Companion.fromKey(key);

                if (group == null) {
                    continue;
                }

                String groupName = group.name();
                if (groupName == null) continue;
                tones.tones.put(groupName, sides);
            }
            items.add((Object) new EmojiCombo(emoji1, emoji2, tones));
        }

        return (List)items;
    }

    /**
     * Returns false and records the exception if any toJson call or the file write fails. The file
     * is overwritten in full, so an empty list writes [].
     */
    public final boolean save() {
        try {
            Iterable source = this.items;
            Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(source, 10));
            Iterator iterator = source.iterator();

            Object item;
            while(iterator.hasNext()) {
                item = iterator.next();
                EmojiCombo it = (EmojiCombo)item;
                destination.add(it.toJson());
            }

            String json = (new JSONArray((List)destination)).toString();
            FilesKt.writeText((File)this.favoritesFile.getValue(), json, Charsets.UTF_8);
            return true;
        } catch (Exception e) {
            AnalyticsEvents.logger.recordException(e);
            return false;
        }
    }

    public static final Favorites EMPTY = null;
}
