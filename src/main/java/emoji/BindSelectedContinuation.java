package emoji;

import app.emoji.Emoji;

import continuation.Completion;

import coroutines.DebugInfo;
import coroutines.SuspendBlock;

import functions.TwoArgFunction;

import units.UnitValue;

@DebugInfo(className = "com.privoro.remix.ui.emoji.EmojisAdapter$onBindViewHolder$1", fileName = "EmojisAdapter.kt", lineNumbers = {}, methodName = "invokeSuspend")
public final class BindSelectedContinuation extends SuspendBlock implements TwoArgFunction {
    public final EmojisAdapter<Emoji>.EmojiViewHolder $viewHolder;

    public BindSelectedContinuation(EmojisAdapter<Emoji>.EmojiViewHolder emojiViewHolder, Completion<? super BindSelectedContinuation> completion) {
        // Arity 2 matches TwoArgFunction's (scope, completion) pair.
        super(2, (Completion) completion);
        this.$viewHolder = emojiViewHolder;
    }

    @Override
    public final Completion<UnitValue> create(Object obj, Completion<?> completion) {
        // Each start gets a fresh instance with its own completion. Only the view holder is
        // carried over.
        return (Completion<UnitValue>) (Completion) new BindSelectedContinuation(this.$viewHolder, (Completion) completion);
    }

    @Override
    public Object invoke(Object scope,
                         Object completion) {
        // Builds a new instance for this completion and runs it straight away with a Unit result.
        return ((BindSelectedContinuation) create(scope,
                (Completion) completion)).invokeSuspend(UnitValue.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        com.facebook.imagepipeline.nativecode.b_2.C($result);
        // No suspension point, so the block finishes in a single step and returns Unit.
        this.$viewHolder.itemView.setSelected(true);
        return UnitValue.INSTANCE;
    }
}
