/*
 * Puts the EmojiKind's name under the source key of an analytics bundle, e.g. shareSheet gives
 * source "shareSheet". Only the null-check message differs from the other callbacks: it names
 * $this$logShowView.
 */
package analytics;

import android.os.Bundle;

import analytics.AnalyticsEvents.EmojiKind;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ShowViewSourceBundle extends Lambda implements Function1 {
    public final EmojiKind source;

    public Object invoke(Object bundle) {
        this.invoke((Bundle) bundle);
        return Unit.INSTANCE;
    }

    public void invoke(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "$this$logShowView");
        bundle.putString("source", this.source.name());
    }

    public ShowViewSourceBundle(EmojiKind source) {
        super(1);
        this.source = source;
    }
}
