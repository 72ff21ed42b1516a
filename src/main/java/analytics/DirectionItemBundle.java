/*
 * Adds two parameters to an analytics bundle: the item kind's name as item_id and the side's name
 * as direction. For example, emojiCell with left gives item_id "emojiCell" and direction "left".
 */
package analytics;

import android.os.Bundle;

import analytics.AnalyticsEvents.EmojiKind;
import analytics.AnalyticsEvents.SideEvent;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DirectionItemBundle extends Lambda implements Function1 {
    public final EmojiKind item;
    public final SideEvent direction;

    public Object invoke(Object bundle) {
        this.invoke((Bundle) bundle);
        return Unit.INSTANCE;
    }

    /**
     * Both fields must be non-null, since name() on a null field throws NullPointerException.
     */
    public void invoke(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "$this$logAction");
        bundle.putString("item_id", this.item.name());
        bundle.putString("direction", this.direction.name());
    }

    public DirectionItemBundle(EmojiKind item, SideEvent direction) {
        super(1);
        this.item = item;
        this.direction = direction;
    }
}
