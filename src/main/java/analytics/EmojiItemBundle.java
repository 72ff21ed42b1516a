/*
 * Adds the item kind's name as item_id and the emoji's text under emoji, so one analytics event
 * carries both the kind and the emoji.
 */
package analytics;

import android.os.Bundle;

import analytics.AnalyticsEvents.EmojiKind;
import app.emoji.Emoji;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EmojiItemBundle extends Lambda implements Function1 {
    public final EmojiKind item;
    public final Emoji emoji;

    public Object invoke(Object bundle) {
        this.invoke((Bundle) bundle);
        return Unit.INSTANCE;
    }

    /**
     * A null emoji field throws NullPointerException when emoji.text is read.
     */
    public void invoke(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "$this$logAction");
        bundle.putString("item_id", this.item.name());
        bundle.putString("emoji", this.emoji.text);
    }

    public EmojiItemBundle(EmojiKind item, Emoji emoji) {
        super(1);
        this.item = item;
        this.emoji = emoji;
    }
}
