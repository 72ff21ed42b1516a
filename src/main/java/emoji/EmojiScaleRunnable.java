/*
 * Runnable that swaps a MixEmojiView to a new emoji and then animates its scale on both axes back
 * to 1.0 through the shared overshoot helper.
 */
package emoji;

import android.view.ViewPropertyAnimator;

import app.emoji.Emoji;

import analytics.ViewUtils;

import com.privoro.remix.ui.emoji.MixEmojiView;

public final class EmojiScaleRunnable implements Runnable {
    public final MixEmojiView view;

    public final Emoji newEmoji;

    public final long duration;

    public EmojiScaleRunnable(MixEmojiView mixEmojiView, Emoji emoji, long from) {
        this.view = mixEmojiView;
        this.newEmoji = emoji;
        this.duration = from;
    }

    @Override
    public final void run() {
        MixEmojiView mixEmojiView = this.view;
        Emoji emoji = this.newEmoji;
        long j = this.duration;
        // The emoji is set before the animation starts, so the whole scale change shows the new
        // emoji.
        mixEmojiView.setEmoji(emoji);
        ViewPropertyAnimator animator = mixEmojiView.animate().scaleX(1.0F).scaleY(1.0F);
        ViewPropertyAnimator interpolated = ViewUtils.setOvershoot(animator, 1.3F);
        // The animation runs for 80% of the given duration, cut to whole milliseconds: 333 gives
        // 266.4, stored as 266.
        interpolated.setDuration((long) (j * 0.8)).start();
    }
}
