/*
 * Displays one emoji combo and lets the user step back and forth through a list of combos by
 * tapping or dragging horizontally. A touch listener, installed on the grandparent when the view
 * is attached, turns each gesture into slideOut, snapBack and analytics calls. The browse methods
 * walk mixEmojis, grow it at either end with swapped() copies, and pass the chosen entry to
 * setEmoji. setEmoji resets the list whenever it receives a combo other than the current entry,
 * and reports every accepted combo to onMixEmojiChanged.
 */
package com.privoro.remix.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

import analytics.AnalyticsEvents;
import analytics.AnalyticsEvents.EmojiKind;
import analytics.AnalyticsEvents.EmojiSlot;
import analytics.AnalyticsEvents.EventAction;
import analytics.AnalyticsEvents.EventLogger;
import analytics.AnalyticsEvents.SideEvent;
import analytics.DirectionBundle;
import analytics.DirectionItemBundle;
import analytics.ViewUtils;

import emoji.EmojiScaleRunnable;
import emoji.EmojiSlideRunnable;
import emoji.ToggleAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.IntRange;

import app.emoji.Emoji;
import app.emoji.EmojiCombo;

public final class MixEmojiView extends EmojiView {

	public static final int INITIAL_INDEX = 0;

	/**
	 * Position of the shown combo in mixEmojis; the browse methods keep it within the list's
	 * indices.
	 */
	public int currentIndex = INITIAL_INDEX;
	public Emoji emoji;
	/**
	 * Called from setEmoji with each accepted combo, including combos reached by browsing.
	 */
	public Function1<? super EmojiCombo, Unit> onMixEmojiChanged;
	/**
	 * Browsing history; setEmoji cuts it back to a single entry whenever a combo arrives that is
	 * not the current entry.
	 */
	public final List<EmojiCombo> mixEmojis = new ArrayList<>();

	public MixEmojiView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		setUseCachedImage(false);
	}

	/**
	 * Returns the dragged view to its resting place over 400 ms, with the overshoot that
	 * ViewUtils.setOvershoot sets up using a factor of 1.
	 */
	public static final void snapBack(MixEmojiView view) {
		ViewPropertyAnimator animator = view.animate()
			.translationX(0f);

		ViewUtils.setOvershoot(animator, 1f)
			.setDuration(400L)
			.start();
	}

	// Bit 2 of defaults selects the default duration of 500 ms
	public static void slideOut(MixEmojiView view, SwipeDirection direction, long duration, int defaults) {
		// Both calls in this file pass duration 0 and defaults 2, so the slide lasts 500 ms.
		final long slideDuration = (defaults & 2) != 0 ? 500L : duration;

		final ToggleAction action = new ToggleAction(direction, view);
		final View parentView = ViewUtils.getParentView(view);
		// Moves the view a full parent width: negative (leftwards) for next and positive for
		// previous, so a 1080 px parent gives -1080 for next.
		final int distance =
			parentView.getWidth() * (direction == SwipeDirection.next ? -1 : 1);

		final ViewPropertyAnimator animator = view.animate()
			.translationX(distance)
			.setInterpolator(null);

		animator
			.setDuration((long) (slideDuration * 0.2))
			.withEndAction(
				new EmojiSlideRunnable(
					view,
					distance, action, slideDuration
				)
			)
			.start();
	}

	/**
	 * Returns null when currentIndex lies outside the range reported by CollectionsKt.getIndices. The
	 * browse methods then do nothing.
	 */
	private EmojiCombo getCurrentMixEmoji() {
		final int index = currentIndex;
		final IntRange indices = CollectionsKt.getIndices(mixEmojis);

		// An empty list gives the range 0..-1, so every index fails this check.
		if (indices.getFirst() <= index && index <= indices.getLast())
			return mixEmojis.get(index);

		return null;
	}

	/**
	 * Shrinks the view to 1% scale over a fifth of duration (200 ms for the 1000 ms that
	 * HomeFragment passes), then hands the new emoji and the duration to EmojiScaleRunnable; count
	 * and interpolate are not used here.
	 */
	@Override
	public void showEmojiGroup(Emoji newEmoji, long duration, int count, boolean interpolate) {
		final ViewPropertyAnimator animator = animate()
			.scaleX(0.01f)
			.scaleY(0.01f)
			.setInterpolator(new DecelerateInterpolator());

		animator
			.setDuration((long) (duration * 0.2))
			.withEndAction(new EmojiScaleRunnable(this, newEmoji, duration))
			.start();
	}

	public final void showNextEmoji() {
		final EmojiCombo currentMixEmoji = getCurrentMixEmoji();
		if (currentMixEmoji == null)
			return;

		final EmojiCombo nextMixEmoji;
		// Stepping past the end appends the swapped current combo: with [A] at index 0, the index
		// becomes 1 and the list becomes [A, A.swapped()].
		if (++currentIndex > mixEmojis.size() - 1) {
			nextMixEmoji = currentMixEmoji.swapped();
			mixEmojis.add(nextMixEmoji);
		} else
			nextMixEmoji = mixEmojis.get(currentIndex);

		// The shown entry now sits at currentIndex, so setEmoji finds it equal to the current
		// entry and keeps the history.
		setEmoji(nextMixEmoji);
	}

	public final void showPreviousEmoji() {
		final EmojiCombo currentMixEmoji = getCurrentMixEmoji();
		if (currentMixEmoji == null)
			return;

		final int index = currentIndex - 1;
		currentIndex = index;

		final EmojiCombo previousMixEmoji;
		// Stepping before the start inserts at index 0 and shifts the rest right, so the index
		// stays 0: [A] becomes [A.swapped(), A].
		if (index < 0) {
			currentIndex = 0;
			previousMixEmoji = currentMixEmoji.swapped();
			mixEmojis.add(0, previousMixEmoji);
		} else
			previousMixEmoji = mixEmojis.get(index);

		setEmoji(previousMixEmoji);
	}

	@Override
	public Emoji getEmoji() {
		return emoji;
	}

	@SuppressWarnings("unchecked")
	public final Function1<EmojiCombo, Unit> getOnMixEmojiChanged() {
		return (Function1<EmojiCombo, Unit>) onMixEmojiChanged;
	}

	/**
	 * Registers the swipe handler on the grandparent, so the gesture area is that container and
	 * not only this view; if there is no parent or no grandparent, no handler is installed.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		final View parentView = ViewUtils.getParentView(this);
		if (parentView != null) {
			final View grandParentView = ViewUtils.getParentView(parentView);
			if (grandParentView != null)
				grandParentView.setOnTouchListener(new SwipeTouchListener());
		}
	}

	@Override
	public void setEmoji(Emoji value) {
		// Anything other than an EmojiCombo, including null, is ignored: the field, the base view
		// and the listener are all left untouched.
		if (!(value instanceof EmojiCombo))
			return;

		this.emoji = value;
		super.setEmoji(value);

		// A combo equal to the current entry comes from browsing and keeps the history; any other
		// combo starts a fresh one-entry list at index 0.
		if (!Objects.equals(value, getCurrentMixEmoji())) {
			mixEmojis.clear();
			mixEmojis.add((EmojiCombo) value);
			currentIndex = INITIAL_INDEX;
		}

		final Function1<? super EmojiCombo, Unit> listener = onMixEmojiChanged;
		if (listener != null)
			((Function1) listener).invoke(value);
	}

	public final void setOnMixEmojiChanged(Function1<? super EmojiCombo, Unit> value) {
		onMixEmojiChanged = value;
	}

	public enum SwipeDirection {
		next,
		previous
	}

	/**
	 * Tracks one horizontal drag in raw screen pixels, and on release chooses between a tap, a
	 * swipe and a snap-back.
	 */
	public final class SwipeTouchListener implements View.OnTouchListener {
		public float startX;
		public float deltaX;
		public final int touchSlop = 15;

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			final Integer action = motionEvent == null ? null : motionEvent.getAction();
			if (action == null)
				return false;

			switch (action) {
				case MotionEvent.ACTION_DOWN:
					startX = motionEvent.getRawX();
					deltaX = 0f;
					break;
				case MotionEvent.ACTION_MOVE:
					deltaX = motionEvent.getRawX() - startX;
					// Moves shorter than 15 px leave the view in place and count as no movement,
					// so a slightly shaky tap still ends as a tap.
					if (Math.abs(deltaX) < touchSlop)
						deltaX = 0f;
					MixEmojiView.this.setTranslationX(deltaX);
					break;
				case MotionEvent.ACTION_UP: {
					final EventLogger logger = AnalyticsEvents.logger;

					// A tap picks a side by comparing the event's x with half this view's width
					// (integer division); with a width of 300, an x of 200 is past 150 and goes to
					// next.
					if (Math.abs(deltaX) < 1f) {
						final SwipeDirection direction =
							motionEvent.getX() > MixEmojiView.this.getWidth() / 2
								? SwipeDirection.next : SwipeDirection.previous;

						slideOut(MixEmojiView.this, direction, 0L, 2);

						final boolean next = direction == SwipeDirection.next;

						logger.logTapEmoji(EmojiKind.mixEmoji);

						logger.logAction(EventAction.change_mix_emoji, new DirectionBundle(
							next ? EmojiSlot.next : EmojiSlot.previous));
					} else if (Math.abs(deltaX) > MixEmojiView.this.getWidth() / 10) {
						final SwipeDirection direction =
							deltaX < 0f ? SwipeDirection.next : SwipeDirection.previous;

						slideOut(MixEmojiView.this, direction, 0L, 2);

						final boolean next = direction == SwipeDirection.next;

						logger.logAction(EventAction.swipe, new DirectionItemBundle(
							EmojiKind.mixEmoji, next ? SideEvent.left : SideEvent.right));

						logger.logAction(EventAction.change_mix_emoji, new DirectionBundle(
							next ? EmojiSlot.next : EmojiSlot.previous));
					} else {
						snapBack(MixEmojiView.this);
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					snapBack(MixEmojiView.this);
					break;
			}

			// Every path reports the event as unconsumed, which leaves it to the touched view's
			// own handling.
			return false;
		}

	}
}
