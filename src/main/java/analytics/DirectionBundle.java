/*
 * Writes an emoji slot's enum name under the direction key of an analytics bundle, e.g.
 * EmojiSlot.previous gives direction "previous". The untyped invoke casts its argument to Bundle,
 * delegates, and returns Unit.
 */
package analytics;

import android.os.Bundle;

import analytics.AnalyticsEvents.EmojiSlot;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DirectionBundle extends Lambda implements Function1 {
    public Object invoke(Object bundle) {
        this.invoke((Bundle) bundle);
        return Unit.INSTANCE;
    }

    public void invoke(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "$this$logAction");
        bundle.putString("direction", this.direction.name());
    }

    public final EmojiSlot direction;

    public DirectionBundle(EmojiSlot direction) {
        super(1);
        this.direction = direction;
    }
}
