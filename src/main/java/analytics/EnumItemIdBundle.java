/*
 * Writes an ItemKind's name as item_id in an analytics bundle, e.g. ItemKind.favorites gives
 * item_id "favorites". The untyped invoke casts to Bundle, delegates, and returns Unit.
 */
package analytics;

import android.os.Bundle;

import analytics.AnalyticsEvents.ItemKind;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EnumItemIdBundle extends Lambda implements Function1 {

    public final ItemKind item;

    public Object invoke(Object bundle) {
        this.invoke((Bundle) bundle);
        return Unit.INSTANCE;
    }

    public void invoke(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "$this$logAction");
        bundle.putString("item_id", this.item.name());
    }

    public EnumItemIdBundle(ItemKind item) {
        super(1);
        this.item = item;
    }
}
