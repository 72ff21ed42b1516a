package emoji;

import com.privoro.remix.ui.emoji.MixEmojiView;

import lambdas.BaseLambda;

import units.UnitValue;

public final class ToggleAction extends BaseLambda implements functions.NoArgFunction {
    public final MixEmojiView.Direction type;

    public final MixEmojiView view;

    public ToggleAction(MixEmojiView.Direction direction, MixEmojiView mixEmojiView) {
        // Arity 0 matches NoArgFunction.
        super(0);
        this.type = direction;
        this.view = mixEmojiView;
    }

    @Override
    public final Object invoke() {
        // Only Direction.next goes forward. Every other value, and null, shows the previous emoji.
        if (this.type == MixEmojiView.Direction.next) {
            this.view.showNextEmoji();
        } else {
            this.view.showPreviousEmoji();
        }
        return UnitValue.INSTANCE;
    }
}
