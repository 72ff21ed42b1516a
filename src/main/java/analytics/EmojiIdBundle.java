/*
 * Stores the emoji's text, not an enum name, as the item_id parameter of an analytics bundle. The
 * untyped invoke casts to Bundle, delegates to the typed one, and returns Unit.
 */
package analytics;

import android.os.Bundle;

import app.emoji.Emoji;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EmojiIdBundle extends Lambda implements Function1 {
    public Object invoke(Object bundle) {
        this.invoke((Bundle) bundle);
        return Unit.INSTANCE;
    }

    public void invoke(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "$this$logAction");

        bundle.putString("item_id", emoji.text);
    }

    public final Emoji emoji;

    public EmojiIdBundle(Emoji emoji) {
        super(1);

        this.emoji = emoji;
    }
}
