/*
 * Checks the emoji model: how a tone selection is resolved and tested for conflicts, how emojis
 * and combos survive parcel and JSON round trips, how combo parts are taken from the chosen sides
 * and lined up, how they render, and how the favorites list is saved and read back. `tones` builds
 * a selection from one digit per group, and `parcelled` round-trips any Parcelable. Most tests
 * then compare the result against a copy, a parsed form or a freshly loaded instance.
 */
package app.emoji;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import analytics.AppContext;
import app.emoji.Emoji.EmojiGroup;
import app.emoji.SkinToneSelection.SkinTone;
import com.caverock.androidsvg.SVG;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiModelTest {
    /**
     * Short names for the two sides a group's tone can come from, used by tones() when a digit is
     * 3.
     */
    private static final SkinTone ONE = SkinTone.emoji1, TWO = SkinTone.emoji2;

    /** Tones for face, eyes, eyebrows, mouth, nose and extra, in that order; 3 is both. */
    private static SkinToneSelection tones(int... sides) {
        // The sides array is indexed by EmojiGroup ordinal, so it must have one digit per group in
        // ordinal order, or the lookup throws.
        SkinToneSelection selection = new SkinToneSelection();
        for (EmojiGroup group : EmojiGroup.values()) {
            int side = sides[group.ordinal()];
            // A digit of 1 or 2 picks SkinTone.values()[digit - 1]; 3 puts both ONE and TWO in the
            // set. For example, tones(2, 1, 2, 1, 1, 3) gives face 2, eyes 1, eyebrows 2, mouth 1,
            // nose 1 and extra both.
            selection.setSkinTones(group, new HashSet<>(side == 3 ? Arrays.asList(ONE, TWO) : Arrays.asList(SkinTone.values()[side - 1])));
        }
        return selection;
    }

    /**
     * Round-trips a Parcelable by writing it and reading it back. The test class's loader is
     * passed so the app's own types can be found when reading.
     */
    private static <T extends Parcelable> T parcelled(T value) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(value, 0);
        // Rewinding is needed because writing leaves the position at the end, and a read from
        // there would find nothing.
        parcel.setDataPosition(0);
        return parcel.readParcelable(EmojiModelTest.class.getClassLoader());
    }

    @Test
    public void resolveSeedsFeaturesOfEmoji2ThenChangesWithoutConflict() {
        Emoji smile = new Emoji("1f600"), hearts = new Emoji("1f60d");
        // The seed comes from resolving an empty selection, and describe() lists the groups by
        // name in alphabetical order.
        SkinToneSelection seeded = new SkinToneSelection().resolve(smile, hearts);
        // Only the featured eyes ("eyes$") come from emoji2; extra starts with both.
        assertEquals("extra:1, 2|eyebrows:1|eyes:2|face:1|mouth:1|nose:1", seeded.describe());
        // Twenty rounds check the rules on several resolutions: each one has no conflict, differs
        // from the seed, and keeps the nose group unchanged.
        for (int i = 0; i < 20; i++) {
            SkinToneSelection next = seeded.resolve(smile, hearts);
            assertFalse(next.hasConflict());
            assertNotEquals(seeded, next);
            // Only groups that one of the emojis has are changed.
            assertEquals(seeded.getSkinTones(EmojiGroup.nose), next.getSkinTones(EmojiGroup.nose));
        }
        // The seed's description is unchanged after twenty resolve calls, so resolve returns a new
        // selection instead of changing the one it is called on.
        assertEquals("extra:1, 2|eyebrows:1|eyes:2|face:1|mouth:1|nose:1", seeded.describe());
    }

    @Test
    public void conflictIsEveryGroupOnTheFacesSide() {
        // Both the default selection and one that takes every group from emoji2 count as
        // conflicts. A selection taking emoji1 everywhere, with both sides for extra, does not.
        assertTrue(new SkinToneSelection().hasConflict());
        assertTrue(tones(2, 2, 2, 2, 2, 2).hasConflict());
        assertFalse(tones(1, 1, 1, 1, 1, 3).hasConflict());
    }

    @Test
    public void selectionEmojiAndComboSurviveParcelAndJson() throws Exception {
        SkinToneSelection selection = tones(2, 1, 2, 1, 1, 3);
        SkinToneSelection copy = parcelled(selection);
        // Parcel equality covers the whole selection, and clone() must keep the same description.
        assertEquals(selection, copy);
        assertEquals(selection.describe(), copy.clone().describe());

        Emoji emoji = new Emoji("1f60e");
        assertEquals(emoji, parcelled(emoji));
        // The emoji's text is the UTF-16 surrogate pair for code point 1f60e.
        assertEquals("\uD83D\uDE0E", emoji.text);

        EmojiCombo combo = new EmojiCombo(new Emoji("1f60d"), new Emoji("1f621"), selection);
        EmojiCombo back = parcelled(combo);
        assertEquals(combo, back);
        assertEquals(combo.id, back.id);
        // A combo wrapped in a one-element JSON array is read back by the same parse used for
        // saved favorites, and it must keep its hash name.
        EmojiCombo parsed = Favorites.INSTANCE.parse(new JSONArray().put(combo.toJson()).toString()).get(0);
        assertEquals(combo, parsed);
        assertEquals(combo.getHashName(), parsed.getHashName());
    }

    @Test
    public void comboElementsComeFromTheChosenSidesAndIdFollowsOrder() {
        EmojiCombo combo = new EmojiCombo(new Emoji("1f62d"), new Emoji("1f600"), tones(1, 2, 1, 2, 1, 3));
        EmojiCombo same = new EmojiCombo(new Emoji("1f62d"), new Emoji("1f600"), tones(1, 2, 1, 2, 1, 3));
        EmojiCombo swapped = new EmojiCombo(new Emoji("1f600"), new Emoji("1f62d"), tones(1, 2, 1, 2, 1, 3));
        // Identical inputs give the same id, but swapping emoji1 and emoji2 gives a different id,
        // so the id depends on order.
        assertEquals(combo.id, same.id);
        assertNotEquals(combo.id, swapped.id);
        // The hash name is limited to 1 to 120 characters of lowercase letters, digits, '_' and
        // '-'.
        assertTrue(combo.getHashName().matches("[a-z0-9_-]{1,120}"));
        assertEquals(combo.id + ".webp", combo.getStickerFileName());

        // With face taken from side 1 and eyes from side 2, the getters return the very same part
        // objects held by the emoji copies, not duplicates.
        assertSame(combo.getEmoji1Copy().getPart(EmojiGroup.face), combo.face());
        assertSame(combo.getEmoji2Copy().getPart(EmojiGroup.eyes), combo.eyes());
        // Both sides for extra: a new group holding the parts that exist (only the tears here).
        SVG.Group extra = combo.getElement(EmojiGroup.extra);
        // emoji2 adds nothing to extra, so the new group's only child is emoji1's extra part.
        assertEquals(Arrays.asList(combo.getEmoji1Copy().getPart(EmojiGroup.extra)), extra.children);
        // The mixture's tones map is keyed by group name, so removing "nose" leaves the nose group
        // with no side, and nose() returns null.
        combo.getMixture().tones.remove(EmojiGroup.nose.name());
        assertNull(combo.nose());
    }

    @Test
    public void mixedPartsLineUpAcrossHeadSizes() {
        // The sun's head is smaller: the smile is scaled down to it, and the smile's eyes must land
        // where the sun's eyes were moved to.
        EmojiCombo combo = new EmojiCombo(new Emoji("1f600"), new Emoji("1f31e"), tones(1, 1, 1, 1, 1, 1));
        // Building the SVG root is what sets the part transforms, so the eye centers can only be
        // compared after this call.
        combo.buildSvgRoot();
        // After scaling, both eye groups must center on the same y to within 0.01.
        assertEquals(centerY(combo.getEmoji2Copy().eyes()), centerY(combo.getEmoji1Copy().eyes()), 0.01f);
    }

    private static float centerY(SVG.Group group) {
        // The bounding box center is taken in the group's own coordinates and then mapped through
        // its transform, so the y returned is where the group is actually drawn.
        float[] point = {group.boundingBox.minX + group.boundingBox.width / 2, group.boundingBox.minY + group.boundingBox.height / 2};
        group.transform.mapPoints(point);
        return point[1];
    }

    @Test
    public void emojiAndComboRenderTheirParts() {
        Bitmap smile = new Emoji("1f600").renderBitmap(64);
        // The pixel at (32, 20) of the 64 px smile must be exactly this face color.
        assertEquals(Color.rgb(0xFF, 0xCC, 0x33), smile.getPixel(32, 20));
        Bitmap mix = new EmojiCombo(new Emoji("1f600"), new Emoji("1f60e"), new SkinToneSelection()).renderBitmap(64, 8f);
        // In the combo rendered with 8f, the corner pixel (2, 2) stays fully transparent while the
        // center is drawn.
        assertEquals(0, Color.alpha(mix.getPixel(2, 2)));
        assertNotEquals(0, Color.alpha(mix.getPixel(32, 32)));
    }

    @Test
    public void favoritesSurviveSaveAndFallBackToDefaultsWhenUnreadableOrEmpty() {
        Favorites favorites = new Favorites();
        // The starting items are copied first because the list is changed below and is compared
        // against later.
        List<EmojiCombo> defaults = new ArrayList<>(favorites.items);
        favorites.items.remove(0);
        favorites.items.add(new EmojiCombo(new Emoji("1f600"), new Emoji("1f61c"), new SkinToneSelection()));
        assertTrue(favorites.save());
        // A new Favorites reads the saved file, so its items must equal the changed list.
        assertEquals(favorites.items, new Favorites().items);
        // Both text that is not JSON and an empty array make a new Favorites fall back to the
        // starting defaults.
        for (String broken : new String[]{"not json", "[]"}) {
            FilesKt.writeText((File) favorites.favoritesFile.getValue(), broken, Charsets.UTF_8);
            assertEquals(defaults, new Favorites().items);
        }
    }
}
