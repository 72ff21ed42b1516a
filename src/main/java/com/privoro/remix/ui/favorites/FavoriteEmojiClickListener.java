/*
 * Handles a tap on a favorite combo: it stores the combo in the activity-scoped HomeViewModel,
 * navigates to the home destination and logs the tap. HomeFragment gets the same view model from
 * the activity and shows any combo it finds there in onViewCreated.
 */
package com.privoro.remix.ui.favorites;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import analytics.AnalyticsEvents;
import analytics.AnalyticsEvents.EmojiKind;

import app.click.HomeViewModel;

import com.privoro.remix.R;
import com.privoro.remix.ui.emoji.EmojisFragment;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import app.emoji.EmojiCombo;

import kotlin.Unit;

public final class FavoriteEmojiClickListener extends Lambda
	implements Function1 {

	public final EmojisFragment<EmojiCombo> emojisFragment;

	public FavoriteEmojiClickListener(EmojisFragment<EmojiCombo> emojisFragment) {
		super(1);
		this.emojisFragment = emojisFragment;
	}

	@Override
	public Object invoke(Object o) {
		final EmojiCombo it = (EmojiCombo) o;

		// Scoping to the activity rather than to the fragment lets the value survive the
		// navigation away from this screen.
		new ViewModelProvider(emojisFragment.requireActivity()).get(HomeViewModel.class)
			.selectedEmoji.setValue(it);

		NavHostFragment.findNavController(emojisFragment).navigate(R.id.navigation_home, null, null);

		AnalyticsEvents.logger.logTapEmoji(EmojiKind.favoriteEmoji);

		return Unit.INSTANCE;
	}

}
