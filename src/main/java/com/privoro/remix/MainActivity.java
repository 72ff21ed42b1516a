/*
 * Builds the main screen and wires one NavController to the app bar and the bottom navigation
 * view, with home, favorites and stickers as top-level destinations. When the launching intent is
 * a VIEW on host share.example and its path is not under /links/, the URI fragment is parsed into
 * an EmojiCombo. That combo is stored in the activity-scoped HomeViewModel, and the app then
 * navigates to home. Every launch intent is also handed to Firebase Dynamic Links, whose success
 * and failure callbacks run against this activity.
 */
package com.privoro.remix;

import kotlin.collections.CollectionsKt;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.ktx.FirebaseDynamicLinksKt;
import com.google.firebase.ktx.Firebase;

import androidx.navigation.Navigation;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import java.util.Iterator;

import kotlin.text.Regex;
import kotlin.collections.SetsKt;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;

import callbacks.Callbacks;

import app.emoji.EmojiCombo;
import app.emoji.Emoji;
import app.emoji.SkinToneSelection;
import app.click.HomeViewModel;
import kotlin.jvm.internal.Intrinsics;
import navigation.AppBarConfiguration;
import navigation.AppBarDrawableListener;
import navigation.BottomNavListener;
import navigation.NavItemSelectedListener;
import navigation.TabSelectionLogger;
import navsetup.TopLevelFilter;
import app.transport.CallbackDispatcher;

public final class MainActivity extends AppCompatActivity {

public static final int ZERO = 0;

@Override
public void onCreate(Bundle savedInstanceState) {
// The window feature must be requested before setContentView, because a feature cannot be
// requested once content has been added.
super.onCreate(savedInstanceState);

getDelegate().requestWindowFeature(9);

setContentView((int) R.layout.activity_main);

NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
navController.addOnDestinationChangedListener(new TabSelectionLogger());

// For these three destination ids the app bar treats the screen as a root rather than a child
// screen.
Set topLevelDestinationIds = SetsKt.setOf(new Integer[]{R.id.navigation_home, R.id.navigation_favorites, R.id.navigation_stickers});

AlwaysFalse alwaysFalse = AlwaysFalse.INSTANCE;

Set set = topLevelDestinationIds;

// AppBarConfiguration receives its own HashSet copy of the ids instead of the set returned by
// setOf.
HashSet hashSet = new HashSet();
hashSet.addAll(set);

AppBarConfiguration appBarConfiguration = new AppBarConfiguration(hashSet, null, new TopLevelFilter(alwaysFalse), null);

navController.addOnDestinationChangedListener(new AppBarDrawableListener(this, appBarConfiguration));

View findViewById = findViewById(R.id.nav_view);

BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById;

bottomNavigationView.setOnNavigationItemSelectedListener(new NavItemSelectedListener(navController));

// The bottom navigation view is held only through a WeakReference, so the listener registered on
// the controller does not keep the view reachable by itself.
navController.addOnDestinationChangedListener(new BottomNavListener(new WeakReference(bottomNavigationView), navController));
Intent intent = getIntent();

// The intent may be null. areEqual compares null safely, so only an intent whose action is exactly
// VIEW goes on.
if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.VIEW")) {
Uri parse = getIntent().getData();

System.out.println(parse);

// Paths under /links/ are left to Firebase Dynamic Links
if (parse != null && Intrinsics.areEqual(parse.getHost(), "share.example")) {
// A null path is skipped. For example, share.example/links/x is skipped, while
// share.example/c#a-b-eyes12 reaches handleDeepLink.
String path = parse.getPath();

if (path != null && !StringsKt.startsWith(path, "/links/", false)) {
handleDeepLink(parse);
}
}
}

FirebaseAnalytics.getInstance(this);

FirebaseDynamicLinksKt.getDynamicLinks(Firebase.INSTANCE).getDynamicLink(getIntent()).addOnFailureListener(this, Callbacks.failureHandler).addOnSuccessListener(this, new CallbackDispatcher(this));
}

/**
 * Any fragment that does not split into exactly three parts leaves the screen unchanged. Unknown
 * group names and bad digits are tolerated rather than rejected.
 */
public final void handleDeepLink(Uri uri) {
EmojiCombo emojiCombo;

String fragment = uri.getFragment();

if (fragment != null) {
char[] chars = new char[]{'-'};
String str = String.valueOf(chars[0]);

StringsKt.requireNonNegativeLimit(0);

// Split the fragment on '-'
int index = StringsKt.indexOf(fragment, str, 0, false);
List parts;

// Worked example: "a-b-eyes12" finds '-' at 1 and then at 3, giving ["a","b","eyes12"]. Empty
// pieces are kept, so "a--b" also gives three parts: ["a","","b"].
if (index != -1) {
ArrayList arrayList = new ArrayList(10);
parts = arrayList;

int start = 0;

do {
arrayList.add(fragment.subSequence(start, index).toString());
start = str.length() + index;
index = StringsKt.indexOf(fragment, str, start, false);
} while (index != -1);

arrayList.add(fragment.subSequence(start, fragment.length()).toString());
} else {
parts = CollectionsKt.listOf(fragment.toString());
}

// Expects two emojis followed by the skin tone groups
if (parts.size() == 3) {
Emoji emoji = new Emoji((String) parts.get(0));
Emoji emoji2 = new Emoji((String) parts.get(1));
SkinToneSelection skinToneSelection = new SkinToneSelection();
// The lazy name group stops at the first digit run. "hair12eyes3" gives ("hair","12") and then
// ("eyes","3"). Text with no trailing digits, such as "hair", produces no match.
Regex regex = new Regex("(\\w+?)(\\d+)");
CharSequence input = (CharSequence) parts.get(2);

if (input.length() < 0) {
throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + input.length());
}

Iterator it = regex.findAll(input, 0).iterator();

while (it.hasNext()) {
MatchResult.Destructured destructured = ((MatchResult) it.next()).getDestructured();

String featureName = (String) destructured.getMatch().getGroupValues().get(1);
String sideDigits = (String) destructured.getMatch().getGroupValues().get(2);

// A name that fromName does not recognise is skipped silently, and the next match is processed.
Emoji.EmojiGroup feature = Emoji.EmojiGroup.Companion.fromName(featureName);

if (feature != null) {
ArrayList skinTones = new ArrayList(sideDigits.length());

for (int i3 = 0; i3 < sideDigits.length(); i3++) {
// Each digit is read on its own, so "12" becomes tones 1 and 2. A value that fromValue does not
// know falls back to emoji1.
SkinToneSelection.SkinTone side = SkinToneSelection.SkinTone.Companion.fromValue(Character.getNumericValue(sideDigits.charAt(i3)));

if (side == null) {
side = SkinToneSelection.SkinTone.emoji1;
}
skinTones.add(side);
}
List sides = CollectionsKt.toList(skinTones);

// Converting to a set collapses repeated digits, so "eyes11" contributes one tone.
skinToneSelection.setSkinTones(feature, CollectionsKt.toSet(sides));
}
}

emojiCombo = new EmojiCombo(emoji, emoji2, skinToneSelection);
} else {
emojiCombo = null;
}
} else {
emojiCombo = null;
}

EmojiCombo emojiCombo2 = emojiCombo;

// Only a successfully parsed combo updates the shared view model and triggers navigation to home.
if (emojiCombo2 != null) {
ViewModelProvider viewModelProvider = new ViewModelProvider(this);

HomeViewModel homeViewModel = viewModelProvider.get(HomeViewModel.class);

homeViewModel.selectedEmoji.setValue(emojiCombo2);
Navigation.findNavController(this, R.id.nav_host_fragment).navigate(R.id.navigation_home, (Bundle) null, (NavOptions) null);
}
}
}
