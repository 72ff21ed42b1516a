/*
 * Writes the item kind's enum name under item_id in an analytics bundle, then hands the same
 * bundle to an optional further callback so one event can carry extra keys.
 */
package analytics;

import android.os.Bundle;

import analytics.AnalyticsEvents.EmojiKind;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActionBundle extends Lambda implements Function1 {
    public final EmojiKind item;
    public final Function1<Bundle, Unit> extraAction;

    /**
     * Untyped entry point: casts the argument to Bundle (anything else throws ClassCastException),
     * delegates, and returns Unit as Kotlin expects.
     */
    public Object invoke(Object bundle) {
        this.invoke((Bundle) bundle);
        return Unit.INSTANCE;
    }

    public void invoke(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "$this$logAction");
        bundle.putString("item_id", item.name());
        // item_id is written before the extra block runs, so an extra block that also puts item_id
        // overwrites it; a null extra simply skips this step.
        if (extraAction == null) {
            return;
        }

        extraAction.invoke(bundle);
    }

    public ActionBundle(EmojiKind item, Function1<? super Bundle, Unit> extraAction) {
        super(1);
        this.item = item;
        this.extraAction = (Function1<Bundle, Unit>) extraAction;
    }
}
