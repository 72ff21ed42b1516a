/*
 * Zero-argument function that moves a MixEmojiView one emoji forward or back, depending on a swipe
 * direction fixed at construction. It returns Unit, so it fits wherever a Function0 is expected,
 * such as the transitions argument of EmojiSlideRunnable.
 */
package emoji;

import com.privoro.remix.ui.emoji.MixEmojiView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ToggleAction extends Lambda implements Function0 {
    /**
     * Read only when invoke runs; the field is final, so the direction cannot change after
     * construction.
     */
    public final MixEmojiView.SwipeDirection type;

    public final MixEmojiView view;

    public ToggleAction(MixEmojiView.SwipeDirection direction, MixEmojiView mixEmojiView) {
        // Arity 0 matches Function0.
        super(0);
        this.type = direction;
        this.view = mixEmojiView;
    }

    @Override
    public final Object invoke() {
        // Only SwipeDirection.next goes forward. Every other value, and null, shows the previous emoji.
        if (this.type == MixEmojiView.SwipeDirection.next) {
            this.view.showNextEmoji();
        } else {
            this.view.showPreviousEmoji();
        }
        return Unit.INSTANCE;
    }
}
