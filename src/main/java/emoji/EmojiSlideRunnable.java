/*
 * Runnable that moves a MixEmojiView startOffset pixels to the left, runs the given function, and
 * then animates the view back to translation 0 through the overshoot helper. The function can be,
 * for example, a ToggleAction that changes the shown emoji.
 */
package emoji;

import android.view.ViewPropertyAnimator;

import analytics.ViewUtils;

import kotlin.jvm.functions.Function0;

import com.privoro.remix.ui.emoji.MixEmojiView;

public final class EmojiSlideRunnable implements Runnable {
    public final MixEmojiView view;

    public final int startOffset;

    public final Function0 transitions;

    public final long duration;

    public EmojiSlideRunnable(MixEmojiView mixEmojiView, int i, Function0 transitions, long from) {
        this.view = mixEmojiView;
        this.startOffset = i;
        this.transitions = transitions;
        this.duration = from;
    }

    @Override
    public final void run() {
        MixEmojiView mixEmojiView = this.view;
        int i = this.startOffset;
        Function0 transitions = this.transitions;
        long j = this.duration;
        // The offset is negated, so a positive offset starts the view left of its rest position
        // and it slides right, while a negative one starts it on the right.
        mixEmojiView.setTranslationX(-(float) i);
        // This runs after the offset is set and before the animation starts, so any content change
        // happens while the view sits at its start position.
        transitions.invoke();
        ViewPropertyAnimator animator = mixEmojiView.animate().translationX(0.0F);
        ViewPropertyAnimator interpolated = ViewUtils.setOvershoot(animator, 1.0F);
        // The animation runs for 80% of the duration, truncated: 250 gives 200.
        interpolated.setDuration((long) (j * 0.8)).start();
    }
}
