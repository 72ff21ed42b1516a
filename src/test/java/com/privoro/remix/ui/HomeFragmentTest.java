/*
 * Drives the app's home screen under Robolectric and checks what each user action shows and logs.
 * Every test starts MainActivity through AppShellTest, takes the HomeFragment's binding and waits
 * until both emoji views and the mix view hold bitmaps and no slide or fade is part way through.
 * Tests then click, send touches or return activity results, pump the main looper through await or
 * play, and compare the mix view's EmojiCombo with the two emoji views. FirebaseAnalytics keeps
 * every logged name and bundle in order within the process, so a test reads the newest entry to
 * learn what its action logged.
 */
package com.privoro.remix.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privoro.remix.AppShellTest;
import com.privoro.remix.MainActivity;
import com.privoro.remix.StickersTest;
import com.privoro.remix.R;
import com.privoro.remix.ui.emoji.EmojiView;
import com.privoro.remix.ui.emoji.EmojisActivity;
import com.privoro.remix.ui.home.HomeFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.emoji.Emoji;
import app.emoji.EmojiCombo;
import app.emoji.EmojiImageCache;
import app.emoji.Favorites;
import databinding.HomeBinding;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainActivity activity;
    private HomeBinding home;

    /** Pumps the main looper (animations included) while Dispatchers.IO renders on real threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 3000 rounds, each advancing the main looper by 50 ms of virtual time and sleeping
        // 10 ms so work on background threads can finish; the final assert makes a condition that
        // never came true fail the test.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean shows(EmojiView view) {
        // A null or non-bitmap drawable counts as not yet rendered, since instanceof is false for
        // both.
        return view.imageView.getDrawable() instanceof BitmapDrawable;
    }

    private boolean settled() {
        // A loaded bitmap is not enough: scale 1, translation 0 and alpha 1 also rule out a slide
        // or fade still running.
        return shows(home.emojiView1) && shows(home.emojiView2) && shows(home.mixEmojiView)
                && home.mixEmojiView.getScaleX() == 1f && home.mixEmojiView.getTranslationX() == 0f
                && home.emojiView1.imageView.getAlpha() == 1f;
    }

    private EmojiCombo mix() {
        // The mix view's emoji is always read back as an EmojiCombo.
        return (EmojiCombo) home.mixEmojiView.getEmoji();
    }

    @Before
    public void startApp() throws InterruptedException {
        activity = AppShellTest.start(new Intent(Intent.ACTION_MAIN));
        home = ((HomeFragment) AppShellTest.current(activity)).binding;
        // Starts every test from a fully rendered, resting screen.
        await(this::settled);
    }

    @Test
    public void homeShowsTwoEmojisAndTheirMix() {
        assertNotNull(home.emojiView1.getEmoji());
        assertEquals(home.emojiView1.getEmoji(), mix().emoji1);
        assertEquals(home.emojiView2.getEmoji(), mix().emoji2);
        // Width above zero shows a real bitmap was rendered, not an empty one.
        assertTrue(((BitmapDrawable) home.mixEmojiView.imageView.getDrawable()).getBitmap().getWidth() > 0);
    }

    @Test
    public void shuffleSlidesInANewPairAndLogsShuffle() throws InterruptedException {
        EmojiCombo before = mix();
        // Up to three shuffles, because one shuffle may pick the same pair again; the loop stops
        // as soon as the combo differs.
        for (int i = 0; i < 3 && before.equals(mix()); i++) {
            home.buttonShuffle.performClick();
            assertEquals("shuffle", StickersTest.lastEvent());
            // While the slide runs, emojiView1 holds a child tagged emojiGroup; after settling it
            // is gone.
            assertNotNull(home.emojiView1.findViewWithTag("emojiGroup"));
            await(this::settled);
        }
        assertNotEquals(before, mix());
        assertNull(home.emojiView1.findViewWithTag("emojiGroup"));
        assertEquals(home.emojiView1.getEmoji(), mix().emoji1);
        assertEquals(home.emojiView2.getEmoji(), mix().emoji2);
    }

    @Test
    public void pickingAnEmojiReplacesItAndRebuildsTheMix() throws InterruptedException {
        Emoji first = home.emojiView1.getEmoji();
        home.emojiView1.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EmojisActivity.class.getName(), request.intent.getComponent().getClassName());
        // The picker receives the current emoji under EXTRA_FIELD_EMOJI so it can mark it.
        assertEquals(first, request.intent.getParcelableExtra("EXTRA_FIELD_EMOJI"));

        // The picker marks the current emoji; tapping another cell returns it.
        EmojisActivity picker = Robolectric.buildActivity(EmojisActivity.class, request.intent).setup().get();
        RecyclerView grid = (RecyclerView) picker.emojisFragment.getView();
        // Measuring and laying the grid out in a 1080 by 1920 box makes it bind view holders;
        // without this findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        int index = picker.emojisFragment.emojis.indexOf(first);
        await(() -> grid.findViewHolderForAdapterPosition(index).itemView.isSelected());
        // Taps cell 1 when the current emoji is at 0, otherwise cell 0, so the pick always differs
        // from the current emoji.
        grid.findViewHolderForAdapterPosition(index == 0 ? 1 : 0).itemView.performClick();
        assertTrue(picker.isFinishing());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Hands the picker's result intent back to the home activity as the answer to the first
        // request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked);
        await(this::settled);
        Emoji chosen = picked.getParcelableExtra("EXTRA_FIELD_EMOJI");
        assertNotEquals(first, chosen);
        assertEquals(chosen, home.emojiView1.getEmoji());
        assertEquals(chosen, mix().emoji1);
        assertEquals(home.emojiView2.getEmoji(), mix().emoji2);
        assertEquals("change_emoji", StickersTest.lastEvent());

        // A cancelled pick changes nothing.
        EmojiCombo combo = mix();
        home.emojiView2.performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with null data; assertSame then proves the combo object itself was
        // kept, not rebuilt as an equal copy.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertSame(combo, mix());
        assertEquals(chosen, home.emojiView1.getEmoji());
    }

    /** Sends the event through the home screen's root to x within mixEmojiViewGrandContainer. */
    private void touch(int action, float x) {
        // x is measured from the container's left and y is 10 px below its top, so the touch lands
        // inside its top edge.
        View container = home.mixEmojiViewGrandContainer;
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                container.getLeft() + x, container.getTop() + 10, 0);
        home.root.dispatchTouchEvent(event);
        // Returns the event to the MotionEvent pool once it has been dispatched.
        event.recycle();
    }

    private void tap(float x) throws InterruptedException {
        // Down and up at the same x with no move between them, so the home screen sees a tap
        // rather than a drag.
        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_UP, x);
        play();
    }

    /** Runs the started animations to their end. */
    private void play() throws InterruptedException {
        // One second of virtual time lets started animations finish before waiting for the screen
        // to settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(this::settled);
    }

    @Test
    public void tapsAndSwipesBrowseTheMixHistory() throws InterruptedException {
        EmojiCombo start = mix();
        // With a width of 1000, taps land at 750 on the right and 250 on the left.
        int width = home.mixEmojiViewGrandContainer.getWidth();
        assertTrue(width > 0);

        // Past the last entry a swapped copy is added, past the first one is put in front.
        tap(width * 0.75f);
        assertNotEquals(start, mix());
        assertEquals("change_mix_emoji", StickersTest.lastEvent());
        // A left tap steps back to the first entry, so the very same start object returns.
        tap(width * 0.25f);
        assertSame(start, mix());
        tap(width * 0.25f);
        // A second left tap goes before the first entry and puts a new one in front, giving three
        // entries.
        assertNotEquals(start, mix());
        assertEquals(3, home.mixEmojiView.mixEmojis.size());

        // A left swipe steps forward again and is logged as a swipe.
        touch(MotionEvent.ACTION_DOWN, width * 0.8f);
        touch(MotionEvent.ACTION_MOVE, width * 0.2f);
        touch(MotionEvent.ACTION_UP, width * 0.2f);
        play();
        assertSame(start, mix());
        List<String> names = FirebaseAnalytics.getLoggedEventNames();
        // The newest swipe event is found by its last index in the names list, and that index
        // picks its bundle.
        assertEquals("left", FirebaseAnalytics.getLoggedEventParams().get(names.lastIndexOf("swipe")).getString("direction"));

        // A drag past the slop (15 px) but not past a tenth of the width snaps back.
        int drag = width / 10;
        touch(MotionEvent.ACTION_DOWN, width * 0.5f);
        touch(MotionEvent.ACTION_MOVE, width * 0.5f - drag);
        // While the finger is held, the mix view follows it exactly: translation equals minus the
        // drag.
        assertEquals(-drag, home.mixEmojiView.getTranslationX(), 0f);
        touch(MotionEvent.ACTION_UP, width * 0.5f - drag);
        play();
        assertSame(start, mix());
    }

    @Test
    public void likeTogglesTheFavoriteAndCachesItsImage() throws Exception {
        EmojiCombo combo = mix();
        // Favorites is shared across tests, so an existing favorite is removed first and the next
        // click always adds.
        if (Favorites.INSTANCE.items.contains(combo))
            home.buttonLike.performClick();
        home.buttonLike.performClick();
        assertTrue(Favorites.INSTANCE.items.contains(combo));
        assertEquals("favorite", StickersTest.lastEvent());
        File saved = (File) Favorites.INSTANCE.favoritesFile.getValue();
        // The favorites file on disk holds the combo's JSON text.
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains(combo.toJson().toString()));
        assertNotNull(EmojiImageCache.INSTANCE.memoryCache.get(combo.getHashName()));
        String journal = new String(Files.readAllBytes(EmojiImageCache.INSTANCE.diskCache.journalFile.toPath()));
        // The disk cache journal holds a CLEAN line for the combo's hash name, marking a finished
        // write of its image.
        assertTrue(journal.contains("CLEAN " + combo.getHashName()));

        home.buttonLike.performClick();
        assertFalse(Favorites.INSTANCE.items.contains(combo));
        assertEquals("unfavorite", StickersTest.lastEvent());
        // Unliking also rewrites the file without the combo's JSON.
        assertFalse(new String(Files.readAllBytes(saved.toPath())).contains(combo.toJson().toString()));
    }

    @Test
    public void shareWritesThePngOpensAChooserAndLogsTheTarget() throws Exception {
        EmojiCombo combo = mix();
        home.buttonShare.performClick();
        File png = new File(activity.getCacheDir(), "Share/Emoji.png");
        // Sharing writes a 512 px wide PNG to Share/Emoji.png in the cache directory.
        assertEquals(512, BitmapFactory.decodeFile(png.getPath()).getWidth());
        assertEquals("show_view", StickersTest.lastEvent());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.privoro.remix.fileprovider", uri.getAuthority());
        // The shared text is the combo written as emoji characters.
        assertEquals(combo.toEmojis(), share.getStringExtra(Intent.EXTRA_TEXT));

        IntentSender sender = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        Intent chosen = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("org.example.chat", "Chat"));
        // Sending the chooser's result sender with a chosen component reports which target the
        // user picked.
        sender.sendIntent(activity, 0, chosen, null, null);
        // Waits because the report reaches the receiver through the main looper.
        await(() -> "share".equals(StickersTest.lastEvent()));
        List<String> names = FirebaseAnalytics.getLoggedEventNames();
        assertEquals("org.example.chat", FirebaseAnalytics.getLoggedEventParams().get(names.size() - 1).getString("target"));
        assertEquals(combo.id, FirebaseAnalytics.getLoggedEventParams().get(names.size() - 1).getString("item_id"));

        // Called directly with a null intent, the receiver logs target unknown.
        new HomeFragment.ShareBroadcastReceiver().onReceive(activity, null);
        // names was copied before this call, so names.size() is the index of the event this call
        // logged.
        assertEquals("unknown", FirebaseAnalytics.getLoggedEventParams().get(names.size()).getString("target"));
    }
}
