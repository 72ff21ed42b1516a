/*
 * Tests the sticker features: splitting favorites into packs, the stickers tab's grid layout and
 * its add buttons with their results, the check for packs already added, and the sync that writes
 * tray and sticker files served by the content provider. Tests replace the shared favorites list,
 * which is saved before and restored after each test. `useThisTestsFilesDir` repoints static file
 * locations, `stickersGrid` opens and lays out the tab, and the polling loops wait on work that
 * runs off the main thread.
 */
package com.privoro.remix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.emoji.EmojiCombo;
import app.emoji.Favorites;
import app.emoji.StickerDirectoryFactory;
import app.emoji.StickerPacks;
import app.emoji.StickerPacks.StickerPack;

@RunWith(RobolectricTestRunner.class)
public class StickersTest {
    /**
     * The favorites list in place before the test, so the singleton can be restored for later
     * tests.
     */
    List<EmojiCombo> saved;

    @Before
    public void keepFavorites() {
        saved = Favorites.INSTANCE.items;
    }

    @After
    public void restoreFavorites() {
        Favorites.INSTANCE.items = saved;
    }

    /**
     * Each Robolectric test has its own files dir while the app's statics (the sticker directory,
     * FileProvider's roots) live on from the first test; point both at this test's, as one run has.
     */
    static void useThisTestsFilesDir() throws Exception {
        // Clearing FileProvider's private cache of path strategies through reflection makes it
        // rebuild its roots for this test's files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Writing the lazy holder's _value field replaces the cached sticker directory with one
        // freshly made by the factory.
        Field value = StickerPacks.directory.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(StickerPacks.directory, StickerDirectoryFactory.INSTANCE.invoke());
    }

    static RecyclerView stickersGrid(MainActivity activity) {
        RecyclerView grid = (RecyclerView) AppShellTest.openTab(activity, R.id.navigation_stickers).getView();
        layOut(grid);
        return grid;
    }

    static void layOut(RecyclerView grid) {
        // Measuring and laying out 1080 px wide and 20000 px tall with exact specs creates every
        // item, so a view holder can be found for any position.
        grid.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 20000);
    }

    public static String lastEvent() {
        List<String> names = FirebaseAnalytics.getLoggedEventNames();
        // Returns the most recent analytics event name, and fails if none has been logged.
        return names.get(names.size() - 1);
    }

    static List<EmojiCombo> favorites(int count) {
        List<EmojiCombo> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Items repeat the current favorites in a cycle, so 65 items can come from a shorter
            // list. The current list must not be empty, or the modulo divides by zero.
            items.add(Favorites.INSTANCE.items.get(i % Favorites.INSTANCE.items.size()));
        }
        return items;
    }

    @Test
    public void buildPacksSplitsFavoritesIntoPacksOf30() {
        // A list without fast index access is read through one iterator.
        for (List<EmojiCombo> items : Arrays.asList(favorites(65), new LinkedList<>(favorites(65)), new LinkedList<EmojiCombo>())) {
            // Each case swaps in its own list. 65 favorites must split into packs of 30, 30 and 5.
            Favorites.INSTANCE.items = items;
            List<Integer> sizes = new ArrayList<>();
            for (StickerPack pack : StickerPacks.INSTANCE.buildPacks()) {
                sizes.add(pack.emojis.size());
                // Packs are numbered from 1, and the number sets both the name and the tray file
                // name.
                assertEquals("Remix Stickers #" + sizes.size(), pack.name);
                assertEquals(sizes.size() + "-tray.png", pack.fileName);
            }
            // An empty list gives no packs at all.
            assertEquals(items.isEmpty() ? Arrays.asList() : Arrays.asList(30, 30, 5), sizes);
        }
    }

    @Test
    public void stickersTabShowsPacksAndAddsThem() throws Exception {
        Favorites.INSTANCE.items = favorites(5);
        useThisTestsFilesDir();
        MainActivity activity = AppShellTest.start(new Intent(Intent.ACTION_MAIN));
        RecyclerView grid = stickersGrid(activity);

        // header, spacing, 4 cells, spacing | spacing, cell, widened spacing | footer; then the empty pack
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        // The span count is 14. The first row is spacing 1 + 4 cells of 3 + spacing 1 = 14. The
        // second row is spacing 1 + 1 cell of 3 + widened spacing 10 = 14. The header, the footer,
        // the empty pack's header and its zero-height row each take all 14.
        int[] sizes = new int[grid.getAdapter().getItemCount()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = spans.getSpanSize(i);
        }
        assertArrayEquals(new int[]{14, 1, 3, 3, 3, 3, 1, 1, 3, 10, 14, 14, 14}, sizes);
        assertEquals(14, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The empty pack's header, at position 11, shows the info label and hides the title.
        View emptyHeader = grid.findViewHolderForAdapterPosition(11).itemView;
        assertEquals(View.VISIBLE, emptyHeader.findViewById(R.id.labelInfo).getVisibility());
        assertEquals(View.GONE, emptyHeader.findViewById(R.id.labelTitle).getVisibility());
        assertEquals(0, grid.findViewHolderForAdapterPosition(12).itemView.getLayoutParams().height);
        View footer = grid.findViewHolderForAdapterPosition(10).itemView;

        // The first add button starts an activity for a result, with the enable-pack action and
        // extras for pack id 1, the provider authority and the pack name.
        footer.findViewById(R.id.buttonAddToWhatsApp).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK 1 com.privoro.remix.stickercontentprovider Remix Stickers #1",
                sent.getAction() + " " + sent.getStringExtra("sticker_pack_id") + " " + sent.getStringExtra("sticker_pack_authority") + " " + sent.getStringExtra("sticker_pack_name"));
        assertEquals("send_whatsapp_stickers", lastEvent());

        // A refusal with a reason is logged; one without an answer shows the failure toast.
        shadowOf(activity).receiveResult(sent, Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", "bad tray"));
        // A cancel that carries a validation_error is logged under the "Validation Error" tag. A
        // cancel with no data shows the add_pack_failed toast.
        assertEquals("Validation failed: bad tray", ShadowLog.getLogsForTag("Validation Error").get(0).msg);
        shadowOf(activity).receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.add_pack_failed), ShadowToast.getTextOfLatestToast());

        // The second add button sends every sticker file of the pack, 5 here, as stream URIs from
        // the app's FileProvider.
        footer.findViewById(R.id.buttonAddToTelegram).performClick();
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.telegram.messenger.CREATE_STICKER_PACK", sent.getAction());
        ArrayList<Uri> files = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(5, files.size());
        assertEquals("com.privoro.remix.fileprovider", files.get(0).getAuthority());
        assertEquals("send_telegram_stickers", lastEvent());

        // Neither app installed: both buttons end in the failure toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, a start that nothing resolves throws. Each click then shows one
        // failure toast, so the count rises by 2.
        int toasts = ShadowToast.shownToastCount();
        footer.findViewById(R.id.buttonAddToWhatsApp).performClick();
        footer.findViewById(R.id.buttonAddToTelegram).performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
    }

    /** WhatsApp's whitelist provider, answering that this app's pack 1 is added. */
    public static class Whitelist extends ContentProvider {
        /**
         * Returns a one-row cursor whose result is 1 only when the URI asks about this app's
         * authority and pack 1, and 0 otherwise.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            cursor.addRow(new Object[]{uri.toString().endsWith("/is_whitelisted?authority=com.privoro.remix.stickercontentprovider&identifier=1") ? 1 : 0});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void packAddedToBothWhatsAppsShowsAsAdded() throws Exception {
        Favorites.INSTANCE.items = favorites(5);
        for (String app : new String[]{"com.whatsapp", "com.whatsapp.w4b"}) {
            // Both packages are installed and each gets the whitelist provider at its own
            // authority, so the pack reads as added in both.
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            Robolectric.setupContentProvider(Whitelist.class, app + ".provider.sticker_whitelist_check");
        }
        RecyclerView grid = stickersGrid(AppShellTest.start(new Intent(Intent.ACTION_MAIN)));
        // The check runs off the main thread, then rebinds on it.
        for (int i = 0; i < 400 && grid.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.buttonAddToWhatsApp).isShown(); i++) {
            // Polls up to 400 times, 50 ms apart, for up to 20 s. Each pass idles the main looper
            // and lays out again until the add button is hidden.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            layOut(grid);
        }
        // Once the check has been answered, the footer shows the added indicator.
        assertEquals(View.VISIBLE, grid.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.buttonAddedToWhatsApp).getVisibility());
    }

    @Test
    public void startSyncWritesStickerFilesThatTheProviderServes() throws Exception {
        AppShellTest.start(new Intent(Intent.ACTION_MAIN));
        // Starting the activity begins the sync. The packs are rebuilt here only to know which
        // file names to expect.
        List<StickerPack> packs = StickerPacks.INSTANCE.buildPacks();
        StickerPack pack = packs.get(0);
        File tray = new File(StickerPacks.getDirectory(), pack.fileName);
        File sticker = new File(StickerPacks.getDirectory(), pack.emojis.get(pack.emojis.size() - 1).getStickerFileName());
        // Polls up to 600 times, 100 ms apart, for up to 60 s, until the last sticker is longer
        // than its 12-byte RIFF header and the tray decodes.
        for (int i = 0; i < 600 && !(sticker.length() > 12 && tray.length() > 0 && BitmapFactory.decodeFile(tray.getPath()) != null); i++) {
            Thread.sleep(100);
        }
        // The tray image must be 96 px wide.
        assertEquals(96, BitmapFactory.decodeFile(tray.getPath()).getWidth());
        byte[] webp = Files.readAllBytes(sticker.toPath());
        // A WebP file is a RIFF container: "RIFF" at byte 0, then a 4-byte size, then "WEBP" at
        // byte 8.
        assertEquals("RIFF", new String(webp, 0, 4, "US-ASCII"));
        assertEquals("WEBP", new String(webp, 8, 4, "US-ASCII"));

        String provider = "content://com.privoro.remix.stickercontentprovider/";
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The provider's metadata has one row per pack, with id "1" and icon "1-tray.png" for the
        // first.
        try (Cursor metadata = resolver.query(Uri.parse(provider + "metadata"), null, null, null, null)) {
            assertEquals(packs.size(), metadata.getCount());
            metadata.moveToFirst();
            assertEquals("1", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_identifier")));
            assertEquals("1-tray.png", metadata.getString(metadata.getColumnIndexOrThrow("sticker_pack_icon")));
        }
        // The stickers query for pack 1 returns one row per combo in that pack.
        try (Cursor stickers = resolver.query(Uri.parse(provider + "stickers/1"), null, null, null, null)) {
            assertEquals(pack.emojis.size(), stickers.getCount());
        }
        // The asset opened through the provider must be as long as the tray file on disk.
        assertEquals(tray.length(), resolver.openAssetFileDescriptor(Uri.parse(provider + "stickers_asset/1/1-tray.png"), "r").getLength());
    }
}
