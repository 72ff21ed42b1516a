/*
 * Holds, for each emoji group, which of two source emojis supplies that group's tones, and varies
 * that choice at random. Tones are keyed by the group's enum name in a map that setSkinTones
 * writes and getSkinTones reads. resolve clones the object, fills or flips entries, and retries
 * while every group still matches the face. describe gives a text form that does not depend on map
 * order and backs toString, while equals and hashCode look only at the map. A Parcel carries group
 * keys with tone value lists, and SelectionCreator reads them back, dropping unknown groups and
 * tones.
 */
package app.emoji;

import android.os.Parcel;
import android.os.Parcelable;

import com.caverock.androidsvg.SVG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import app.emoji.Emoji.EmojiGroup;
import analytics.CategoryKind;
import analytics.SvgUtilsKt;

public final class SkinToneSelection
implements Cloneable,
Parcelable {
    /**
     * Android looks for this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final SelectionCreator CREATOR = new SelectionCreator(null);
    /**
     * The constructor always sets 2, and resolve uses it as the upper bound on how many groups one
     * pass flips.
     */
    public final int version;
    /**
     * Keys are EmojiGroup.name() strings, not group keys; writeToParcel depends on this because
     * valueOf rejects any other string. A group with no entry reads as null.
     */
    public Map<String, Set<SkinTone>> tones;

    public SkinToneSelection() {
        this.version = 2;
        this.tones = new LinkedHashMap<>();
    }

    /**
     * Throws any Throwable, checked or not, without declaring it, through an unchecked generic
     * cast; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public SkinToneSelection clone() {
        try {
            SkinToneSelection skinToneSelection = (SkinToneSelection)super.clone();
            // The map is copied but the tone sets are shared. resolve only replaces sets and never
            // mutates them, so this object stays unchanged. The copy is a HashMap, so its
            // iteration order need not match the original's; describe sorts, so its output does.
            skinToneSelection.tones = new HashMap<String, Set<SkinTone>>(this.tones);
            return skinToneSelection;
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Each entry becomes the group name, a colon and its sorted, joined tone values. Entries are
     * sorted and joined with "|", so map iteration order does not matter.
     */
    public final String describe() {
        Map<String, Set<SkinTone>> map = this.tones;
        Collection collection = new ArrayList();
        for (Map.Entry<String, Set<SkinTone>> entry : map.entrySet()) {
            Object key = entry.getKey();
            Iterable iterable = entry.getValue();
            Collection collection2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            for (SkinTone skinTone : (Iterable<SkinTone>)iterable) {
                collection2.add(skinTone.value);
            }
            // For face {emoji2} and extra {emoji1, emoji2} the result is "extra:1, 2|face:2":
            // values are sorted as integers and turned to text by IntStringMapper, then whole
            // entries are sorted as strings. A limit of -1 cuts nothing, so the "..." marker never
            // appears.
            String joined = CollectionsKt.joinToString(CollectionsKt.sorted(collection2), ", ", "", "", -1, "...", IntStringMapper.INSTANCE);
            collection.add(key + ":" + joined);
        }
        return CollectionsKt.joinToString(CollectionsKt.sorted(collection), "|", "", "", -1, "...", null);
    }

    /**
     * Only the tone maps are compared, so version plays no part, and map equality is by content,
     * so a HashMap clone equals its LinkedHashMap source when the entries match.
     */
    public boolean equals(Object object) {
        return Intrinsics.areEqual(this.tones, object instanceof SkinToneSelection ? ((SkinToneSelection)object).tones : null);
    }

    /**
     * Returns null when the group has no entry, as in a fresh object or after reading a parcel
     * that lacked that group.
     */
    public final Set<SkinTone> getSkinTones(EmojiGroup group) {
        return this.tones.get(group.name());
    }

    /**
     * Uses the map's hash so it agrees with equals.
     */
    public int hashCode() {
        return this.tones.hashCode();
    }

    // True when every group has the same tones as the face.
    public final boolean hasConflict() {
        // The loop stops at the first set that differs from the face's; if none differs, including
        // when the map is empty, the result is true.
        Set<SkinTone> faceTones = this.getSkinTones(EmojiGroup.face);
        Set<SkinTone> differing = null;
        Iterator<Set<SkinTone>> iterator2 = this.tones.values().iterator();
        while (iterator2.hasNext()) {
            Set<SkinTone> next = iterator2.next();
            if (Intrinsics.areEqual(next, faceTones)) continue;
            differing = next;
            break;
        }
        return differing == null;
    }

    /**
     * Returns a new selection and leaves this one unchanged; a retry restarts from this object's
     * tones, not from the flipped copy.
     */
    public final SkinToneSelection resolve(Emoji emoji1, Emoji emoji2) {
        Intrinsics.checkNotNullParameter(emoji1, "emoji1");
        Intrinsics.checkNotNullParameter(emoji2, "emoji2");
        SkinToneSelection selection = this.clone();
        // An empty map is filled first: extra gets both tones, and each other group gets emoji2
        // only when emoji2's part for that group carries a feature attribute, otherwise emoji1.
        if (selection.tones.isEmpty()) {
            EmojiGroup[] groups = EmojiGroup.values();
            for (EmojiGroup emojiGroup : groups) {
                if (emojiGroup == EmojiGroup.extra) {
                    selection.setSkinTones(emojiGroup, SetsKt.setOf(new SkinTone[]{SkinTone.emoji1, SkinTone.emoji2}));
                    continue;
                }
                SVG.Group part = emoji2.getPart(emojiGroup);
                boolean featured = part != null && SvgUtilsKt.parseAttributes(part).get(CategoryKind.feature) != null;
                selection.setSkinTones(emojiGroup, featured ? SetsKt.setOf(SkinTone.emoji2) : SetsKt.setOf(SkinTone.emoji1));
            }
            // Extra now holds two tones and face holds one, so those sets differ, hasConflict is
            // false, and the filled selection is returned without any flip.
            if (!selection.hasConflict()) {
                return selection;
            }
        }
        EmojiGroup[] allGroups = EmojiGroup.values();
        Intrinsics.checkNotNullParameter(allGroups, "<this>");
        ArrayList remaining = new ArrayList<>(Arrays.asList(allGroups));
        // Flip the tones of a random number of groups, picked in random order.
        int changes = RangesKt.random(new IntRange(1, this.version), Random.Default);
        int changed = 0;
        while (!remaining.isEmpty() && changed < changes) {
            // Each pick is removed, so a group is flipped at most once per pass.
            EmojiGroup emojiGroup = (EmojiGroup)remaining.remove(RangesKt.random(CollectionsKt.getIndices(remaining), Random.Default));
            // Groups that neither emoji has a part for are skipped and are not counted as a
            // change.
            if (emoji1.getPart(emojiGroup) == null && emoji2.getPart(emojiGroup) == null) continue;
            Set<SkinTone> current = selection.getSkinTones(emojiGroup);
            // Fails if a drawn group has no entry, so a non-empty map must cover every group that
            // either emoji has a part for.
            Intrinsics.checkNotNull(current);
            Set next;
            // Extra moves through three states: both tones, then {emoji1}, then {emoji2}, then
            // both again; an empty set also goes to both.
            if (emojiGroup == EmojiGroup.extra) {
                if (current.size() == 2) {
                    next = SetsKt.setOf(SkinTone.emoji1);
                } else {
                    next = current.contains(SkinTone.emoji1) ? SetsKt.setOf(SkinTone.emoji2) : SetsKt.setOf(new SkinTone[]{SkinTone.emoji1, SkinTone.emoji2});
                }
            } else {
                // Other groups swap between single tones: a set holding emoji1 becomes {emoji2},
                // and any other set becomes {emoji1}.
                SkinTone skinTone = SkinTone.emoji1;
                if (current.contains(skinTone)) {
                    skinTone = SkinTone.emoji2;
                }
                next = SetsKt.setOf(skinTone);
            }
            selection.setSkinTones(emojiGroup, next);
            // When only one change is allowed, a face flip is not counted. For example, if face is
            // drawn first, changed stays 0 and the pass keeps going until a non-face group is also
            // flipped.
            if (emojiGroup == EmojiGroup.face && changes <= 1) continue;
            ++changed;
        }
        // If every group now matches the face, the attempt is thrown away and redone by recursion
        // with new random picks.
        if (selection.hasConflict()) {
            return this.resolve(emoji1, emoji2);
        }
        return selection;
    }

    /**
     * Stores the given set under the group's name and replaces any earlier set.
     */
    public final void setSkinTones(EmojiGroup element, Set<? extends SkinTone> set) {
        Intrinsics.checkNotNullParameter(element, "element");
        this.tones.put(element.name(), (Set<SkinTone>)set);
    }

    public String toString() {
        return this.describe();
    }

    /**
     * Writes the entry count, then for each entry the group's key, the number of tones and each
     * tone's value; createFromParcel reads them in the same order.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(this.tones.size());
        for (Map.Entry<String, Set<SkinTone>> entry : this.tones.entrySet()) {
            // The map holds names but the parcel holds keys, so the reader converts back with
            // fromKey.
            parcel.writeString(EmojiGroup.valueOf(entry.getKey()).key);
            parcel.writeInt(entry.getValue().size());
            for (SkinTone skinTone : entry.getValue()) {
                parcel.writeInt(skinTone.value);
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public static enum SkinTone {
        emoji1(1),
        emoji2(2);

        public static final Companion Companion;
        /**
         * Maps each value to its constant: 1 to emoji1 and 2 to emoji2.
         */
        public static final Map<Integer, SkinTone> byValue;
        public final int value;

        static {
            Companion = new Companion(null);
            SkinTone[] skinTones = SkinTone.values();
            int capacity = MapsKt.mapCapacity(skinTones.length);
            Map<Integer, SkinTone> map = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            for (SkinTone skinTone : skinTones) {
                map.put(skinTone.value, skinTone);
            }
            byValue = map;
        }

        SkinTone(int value) {
            this.value = value;
        }

        public static final class Companion {
            public Companion(DefaultConstructorMarker marker) {
            }

            public final SkinTone fromValue(int value) {
                // Returns null for any value other than 1 or 2.
                return SkinTone.byValue.get(value);
            }
        }
    }

    public static final class SelectionCreator
    implements Parcelable.Creator {
        public SelectionCreator(DefaultConstructorMarker marker) {
        }

        public Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            SkinToneSelection selection = new SkinToneSelection();
            selection.tones.clear();
            int count = parcel.readInt();
            for (int i = 0; i < count; ++i) {
                EmojiGroup emojiGroup;
                String key = parcel.readString();
                Intrinsics.checkNotNull(key);
                int toneCount = parcel.readInt();
                // The rebuilt set is a HashSet, so it has no order; equals and describe do not
                // depend on order.
                HashSet<SkinTone> hashSet = new HashSet<SkinTone>(toneCount);
                for (int j = 0; j < toneCount; ++j) {
                    SkinTone skinTone = SkinTone.Companion.fromValue(parcel.readInt());
                    // Unknown tone values are dropped, so a set can come out smaller than its
                    // count, or empty.
                    if (skinTone == null) continue;
                    hashSet.add(skinTone);
                }
                // An unknown group key drops the entry only after its tones have been read, so
                // later entries stay aligned. Known keys are stored under the group's name, the
                // same way setSkinTones stores them.
                if ((emojiGroup = EmojiGroup.Companion.fromKey(key)) == null) continue;
                key = emojiGroup.name();
                selection.tones.put(key, hashSet);
            }
            return selection;
        }

        public Object[] newArray(int size) {
            return new SkinToneSelection[size];
        }
    }
}
