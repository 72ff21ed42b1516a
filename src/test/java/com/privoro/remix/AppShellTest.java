/*
 * Drives the whole app shell in Robolectric: the Application setup, the three bottom-navigation
 * tabs and their analytics events, the favorites grid opening a combo on the home tab, and the
 * deep links and dynamic links that pick the shown combo. `start` builds and idles MainActivity,
 * `openTab` switches tabs through the navigation view, and `shown` reads the combo from the home
 * view model. The sticker tests reuse `start`, `openTab`, `current` and `lastEvent`.
 */
package com.privoro.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privoro.remix.ui.favorites.FavoritesFragment;
import com.privoro.remix.ui.home.HomeFragment;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics.AppContext;
import app.click.HomeViewModel;
import app.emoji.Emoji;
import app.emoji.EmojiCombo;
import app.emoji.Favorites;
import app.emoji.SkinToneSelection.SkinTone;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    public static MainActivity start(Intent intent) {
        // setup() moves the activity through creation to a visible, resumed state. Idling the main
        // looper then runs the work it posted, such as navigation and link handling.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static EmojiCombo shown(MainActivity activity) {
        // The home view model is taken from the activity's store, so it is the same one the home
        // screen updates.
        return new ViewModelProvider(activity).get(HomeViewModel.class).selectedEmoji.getValue();
    }

    public static Fragment current(MainActivity activity) {
        // The nav host's primary navigation fragment is the destination being shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static Fragment openTab(MainActivity activity, int tab) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        // The main looper is idled so the tab change has been handled before the current fragment
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return current(activity);
    }

    static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /**
     * Tones in link form: a group name followed by the sides it takes. A digit pair such as "12"
     * means both sides, so mouth takes both while eyes take only side 2.
     */
    static final String TONES = "face1eyes2eyebrows1mouth12nose1extra2";

    /** The combo's emojis and the tones of its eyes and mouth, as TONES gives them. */
    static void assertCombo(String code1, String code2, EmojiCombo combo) {
        // The combo must have both codes, all six groups, eyes from emoji2 alone and mouth from
        // both, as TONES encodes them.
        assertEquals(code1, combo.emoji1.code);
        assertEquals(code2, combo.emoji2.code);
        assertEquals(6, combo.getMixture().tones.size());
        assertEquals(new HashSet<>(Arrays.asList(SkinTone.emoji2)), combo.getMixture().getSkinTones(Emoji.EmojiGroup.eyes));
        assertEquals(new HashSet<>(Arrays.asList(SkinTone.emoji1, SkinTone.emoji2)), combo.getMixture().getSkinTones(Emoji.EmojiGroup.mouth));
    }

    @Test
    public void startShowsThreeTabsAndSwitchingLogsSelectTab() {
        // The application object must be RemixApp, published through AppContext, and must force
        // night mode.
        assertTrue(RuntimeEnvironment.getApplication() instanceof RemixApp);
        assertSame(RuntimeEnvironment.getApplication(), AppContext.context);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        // The navigation shows three tabs, and the app opens on home.
        assertEquals(3, nav.getMenu().size());
        assertTrue(current(activity) instanceof HomeFragment);

        int[] tabs = {R.id.navigation_favorites, R.id.navigation_stickers, R.id.navigation_home};
        String[] kinds = {"favorites", "stickers", "remix"};
        for (int i = 0; i < tabs.length; i++) {
            openTab(activity, tabs[i]);
            assertTrue(nav.getMenu().findItem(tabs[i]).isChecked());
            // After each switch, the tab is checked and the action bar shows the tab's title.
            assertEquals(nav.getMenu().findItem(tabs[i]).getTitle().toString(), activity.getSupportActionBar().getTitle().toString());
            // select_tab is logged on every switch, so the last occurrence holds this tab's
            // item_id.
            int last = FirebaseAnalytics.getLoggedEventNames().lastIndexOf("select_tab");
            assertEquals(kinds[i], FirebaseAnalytics.getLoggedEventParams().get(last).getString("item_id"));
        }
    }

    @Test
    public void favoritesTabShowsDefaultsAndOpensOneOnHome() throws Exception {
        // With no favorites.json in this run's files the defaults are read.
        String defaults = new String(RuntimeEnvironment.getApplication().getAssets().open("default.data").readAllBytes(), "UTF-8");
        // The bundled default data parses to the same list a new Favorites loads when there is no
        // saved file.
        assertEquals(Favorites.INSTANCE.parse(defaults), new Favorites().items);

        MainActivity activity = start(new Intent(Intent.ACTION_MAIN));
        FavoritesFragment favorites = (FavoritesFragment) openTab(activity, R.id.navigation_favorites);
        RecyclerView grid = (RecyclerView) favorites.emojisFragment.getView();
        // The grid shows one cell for each favorite.
        assertEquals(Favorites.INSTANCE.items.size(), grid.getAdapter().getItemCount());
        // The favorites' own sizes: (320 - 2 * 16) / (96 + 8) on the 320 px wide screen.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // Clicking the second favorite must open home with that combo, both in the mix view and in
        // the shared view model.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomeFragment home = (HomeFragment) current(activity);
        assertEquals(Favorites.INSTANCE.items.get(1), home.binding.mixEmojiView.getEmoji());
        assertEquals(Favorites.INSTANCE.items.get(1), shown(activity));
    }

    @Test
    public void deepLinkOpensHomeOnThatCombo() {
        // An unknown group (bogus) is dropped; the rest of the link still counts.
        MainActivity activity = start(view("https://share.example/#1f600-1f60e-bogus1" + TONES));
        // The three-part link picks both emojis and their tones, and home's mix view shows the
        // same combo.
        assertCombo("1f600", "1f60e", shown(activity));
        assertEquals(shown(activity), ((HomeFragment) current(activity)).binding.mixEmojiView.getEmoji());

        // A fragment without exactly three parts changes nothing.
        EmojiCombo before = shown(activity);
        // Links with two parts or four parts are ignored, so the selected combo stays the very
        // same object.
        activity.handleDeepLink(Uri.parse("https://share.example/#1f600-1f60e"));
        activity.handleDeepLink(Uri.parse("https://share.example/#1f600-1f60e-" + TONES + "-x"));
        assertSame(before, shown(activity));
    }

    @Test
    public void linksPathIsLeftToDynamicLinks() {
        // Handled, this link would show 1f600 twice; home's own random pair never repeats one.
        EmojiCombo combo = shown(start(view("https://share.example/links/#1f600-1f600-" + TONES)));
        // A link under /links/ is not parsed as a deep link. Home keeps its own random pair, whose
        // two codes differ.
        assertNotEquals(combo.emoji1.code, combo.emoji2.code);
    }

    @Test
    public void dynamicLinkIsHandledAsDeepLink() {
        // The link query parameter carries an encoded deep link, which is handled like one opened
        // directly.
        MainActivity activity = start(view("https://share.example/links/?link="
                + Uri.encode("https://share.example/#1f642-1f62d-" + TONES)));
        assertCombo("1f642", "1f62d", shown(activity));
    }
}
