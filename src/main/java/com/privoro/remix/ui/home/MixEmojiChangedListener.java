package com.privoro.remix.ui.home;

import android.view.HapticFeedbackConstants;

import j5.h_2;

import listener.EmojiSelectionListener;

import app.emoji.EmojiCombo;

import z4.k_2;

/**
 * Runs on every combo MixEmojiView accepts, including swipes and the initial set: it refreshes the
 * heart, stores the selection and plays a short haptic tick.
 */
public final class MixEmojiChangedListener extends h_2
	implements EmojiSelectionListener {

	public MixEmojiChangedListener(Object owner) {
		super(1, owner, HomeFragment.class, "onMixEmojiChanged",
			"onMixEmojiChanged(Lcom/privoro/remix/model/MixEmoji;)V", 0);
	}

	@Override
	public Object invoke(Object o) {
		final EmojiCombo mixEmoji = (EmojiCombo) o;
		final HomeFragment homeFragment = (HomeFragment) this.f;

		// MixEmojiView sets its emoji before notifying, so updateLikeButton already sees the new
		// combo.
		homeFragment.updateLikeButton();

		homeFragment.homeViewModel.selectedEmoji.h(mixEmoji);

		System.out.println(mixEmoji);

		homeFragment.binding.mixEmojiView
			.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

		return k_2.a;
	}

}
