/*
 * Coroutine body that marks a bound emoji cell as selected. EmojisAdapter launches it on the main
 * dispatcher when the bound item equals its selected item, and when it runs it sets the holder's
 * itemView selected. create makes a fresh instance holding the same view holder for each start,
 * invoke chains create and then invokeSuspend, and invokeSuspend does its work in one step with no
 * suspension point.
 */
package emoji;

import app.emoji.Emoji;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

@DebugMetadata(c = "com.privoro.remix.ui.emoji.EmojisAdapter$onBindViewHolder$1", f = "EmojisAdapter.kt", l = {}, m = "invokeSuspend")
public final class BindSelectedContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    // The holder whose itemView gets selected; every instance that create builds from this one
    // refers to the same holder.
    public final EmojisAdapter<Emoji>.EmojiViewHolder $viewHolder;

    public BindSelectedContinuation(EmojisAdapter<Emoji>.EmojiViewHolder emojiViewHolder, Continuation<? super BindSelectedContinuation> completion) {
        // Arity 2 matches Function2's (scope, completion) pair.
        super(2, (Continuation) completion);
        this.$viewHolder = emojiViewHolder;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new BindSelectedContinuation(this.$viewHolder, (Continuation) completion);
    }

    @Override
    public Object invoke(Object scope,
                         Object completion) {
        return ((BindSelectedContinuation) (Continuation) create(scope,
                (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        // Rethrows if the coroutine was resumed with a failure, so in that case the view is never
        // touched.
        ResultKt.throwOnFailure($result);
        this.$viewHolder.itemView.setSelected(true);
        return Unit.INSTANCE;
    }
}
