/*
 * A vertical LinearLayout whose single full-size ImageView shows one Emoji. setEmoji clears the
 * image on null. With caching on, it shows a memory-cache hit at once, or a placeholder while
 * ShowCachedImageCoroutine loads the image on the main dispatcher. With caching off, it launches
 * LoadCachedImageCoroutine instead. showEmojiGroup stacks the current group plus the new emoji in
 * a FrameLayout placed just off the view and replaces any previous group tagged "emojiGroup". It
 * then hides the main image, sets the new emoji and slides the group in with an overshoot
 * animation that ends in GroupEndAction.
 */
package com.privoro.remix.ui.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewGroupKt;

import com.privoro.remix.R;

import animations.GroupEndAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import app.emoji.Emoji;
import app.emoji.EmojiImageCache;

import emoji.LoadCachedImageCoroutine;
import emoji.ShowCachedImageCoroutine;

import analytics.ViewUtils;

public class EmojiView extends LinearLayout {
	/**
	 * setEmoji reads this flag on every call, so changing it affects only later calls and never an
	 * image already shown.
	 */
	public boolean useCachedImage;
	public final ImageView imageView;

	public static final int ZERO_INDEX = 0;

	@Nullable
	public Emoji emoji;

	public EmojiView(final @NonNull Context context, final @Nullable AttributeSet attrs) {
		this(context, attrs, ZERO_INDEX);
	}

	public EmojiView(final @NonNull Context context, final @Nullable AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		imageView = new ImageView(context);
		useCachedImage = true;

		// init runs after imageView is assigned, because init adds that view as this layout's only
		// initial child.
		this.init();
	}

	private void init() {
		this.setOrientation(VERTICAL);

		imageView.setLayoutParams(
			new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT
			)
		);

		this.addView(imageView);
	}

	public final boolean getUseCachedImage() {
		return useCachedImage;
	}

	public final void setUseCachedImage(boolean useCachedImage) {
		this.useCachedImage = useCachedImage;
	}

	@Nullable
	public Emoji getEmoji() {
		return emoji;
	}

	public void setEmoji(@Nullable Emoji emoji) {
		this.emoji = emoji;

		final Emoji finalEmoji = getEmoji();

		if (finalEmoji == null) {
			imageView.setImageDrawable(null);
		} else if (!useCachedImage) {
			BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, new LoadCachedImageCoroutine(this, finalEmoji));
		} else {
			// The ObjectRef lets the launched coroutine share the looked-up bitmap slot with this
			// method.
			final ObjectRef bitmap = new ObjectRef();

			final String key = finalEmoji.getHashName();
			final LruCache<String, Bitmap> memoryCache = EmojiImageCache.INSTANCE.memoryCache;

			// A null cache means EmojiImageCache was never initialised. The method throws rather
			// than showing anything.
			if (memoryCache == null) {
				Intrinsics.throwUninitializedPropertyAccessException("memoryCache");
				throw null;
			}

			bitmap.element = memoryCache.get(key);

			if (bitmap.element != null) {
				imageView.setImageBitmap((Bitmap) bitmap.element);
			} else {
				// Show a placeholder until the image has been loaded
				final Drawable placeholderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.image_emoji_placeholder, null);

				imageView.setImageDrawable(placeholderDrawable);

				BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, new ShowCachedImageCoroutine(placeholderDrawable, this, bitmap, finalEmoji));
			}
		}
	}

	/**
	 * The group at index plus newEmoji (appended last) becomes a column of images. slideDown picks
	 * the side the column starts on and the direction it moves.
	 */
	public void showEmojiGroup(final Emoji newEmoji, final long duration, final int index, final boolean slideDown) {
		final List<Emoji> oldEmojis = Emoji.Companion.groupAt(index);

		final ArrayList<Emoji> newGroup = (ArrayList<Emoji>) CollectionsKt.toMutableList(oldEmojis);

		newGroup.add(newEmoji);

		final List<ImageView> imageViews = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(newGroup, 10));

		for(final Emoji e: newGroup) {
			final ImageView imageView = new ImageView(this.getContext());
			final EmojiImageCache emojiImageCache = EmojiImageCache.INSTANCE;

			// On a cache miss, the bitmap returned by save is used, so each image is loaded or
			// created before the animation starts.
			Bitmap bitmap = emojiImageCache.load(e);

			if (bitmap == null) {
				bitmap = EmojiImageCache.save(emojiImageCache, e, null, 2);
			}

			imageView.setImageBitmap(bitmap);

			imageViews.add(imageView);
		}

		final FrameLayout group = new FrameLayout(this.getContext());

		group.setTag("emojiGroup");

		this.setOrientation(VERTICAL);

		group.setClipToPadding(false);

		group.setClipChildren(false);

		group.setBackground(new ColorDrawable(Color.RED));

		final float multiplier = slideDown ? 1 : -1;

		// The row step is 1.8 times the current height. For example, a height of 100 gives 180, so
		// a view that has not been laid out yet (height 0) stacks every row at 0.
		final float offsetY = this.getHeight() * 1.8f;

		// Worked example: with slideDown, height 100 and three images, the rows start at y = 180,
		// 360 and 540 inside the group.
		final Iterator<ImageView> imageViewIterator = imageViews.iterator();

		int k = ZERO_INDEX;
		while (imageViewIterator.hasNext()) {
			final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.getWidth(), this.getHeight());

			final ImageView imageView = imageViewIterator.next();

			group.addView(imageView, layoutParams);

			// Rows start one step away so the group can slide in
			imageView.setY((k + 1) * multiplier * offsetY);

			k += 1;
		}

		String tagLiteral = "emojiGroup";

		// Find the group left over from a previous animation
		View old = null;
		// Only the first child tagged "emojiGroup" is taken. Its tag must equal the tag set on
		// each new group above.
		final Iterator<View> children = ViewGroupKt.iterator(this);
		while (children.hasNext()) {
			final View child = children.next();
			if (Intrinsics.areEqual(child.getTag(), tagLiteral)) {
				old = child;
				break;
			}
		}
		if (old != null) {
			// Cancelling first stops the old animation. A cancelled ViewPropertyAnimator does not
			// run its withEndAction, so the old GroupEndAction never fires for the removed group.
			old.animate().cancel();
			old.clearAnimation();
			this.removeView(old);
		}

		this.addView(group);

		// The group is aligned with the main image, so the row offsets are measured from where
		// that image sits.
		group.setY(this.imageView.getY());

		this.imageView.setAlpha(0f);

		this.setEmoji(newEmoji);

		// Continuing the example, three rows with slideDown give -1 × 3 × 180 = -540. The last
		// row, the new emoji at 540, therefore ends where the main image is.
		final float translation = -multiplier * newGroup.size() * offsetY;

		final ViewPropertyAnimator animator = group.animate().yBy(translation);

		ViewUtils.setOvershoot(animator, 0.6f).setDuration(duration)
			.withEndAction (new GroupEndAction (this, group)).start();
	}
}
