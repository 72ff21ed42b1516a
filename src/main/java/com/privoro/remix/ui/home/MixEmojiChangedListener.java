/*
 * Forwards mix emoji changes to HomeFragment: it refreshes the like button, stores the new combo
 * in the shared HomeViewModel and plays a keyboard-tap haptic on the mix view. The fragment passed
 * to the constructor is the receiver, cast back to HomeFragment on each call.
 */
package com.privoro.remix.ui.home;

import android.view.HapticFeedbackConstants;

import app.emoji.EmojiCombo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class MixEmojiChangedListener extends FunctionReferenceImpl
	implements Function1 {

	public MixEmojiChangedListener(Object owner) {
		super(1, owner, HomeFragment.class, "onMixEmojiChanged",
			"onMixEmojiChanged(Lcom/privoro/remix/model/MixEmoji;)V", 0);
	}

	@Override
	public Object invoke(Object o) {
		final EmojiCombo mixEmoji = (EmojiCombo) o;
		final HomeFragment homeFragment = (HomeFragment) this.receiver;

		// Reads the mix view's emoji, which setEmoji has already stored before it calls this
		// listener.
		homeFragment.updateLikeButton();

		homeFragment.homeViewModel.selectedEmoji.setValue(mixEmoji);

		System.out.println(mixEmoji);

		homeFragment.binding.mixEmojiView
			.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

		return Unit.INSTANCE;
	}

}
