/*
 * Sends analytics events and crash reports through Firebase. logEvent builds an empty Bundle, lets
 * an optional callback fill it, then logs it under the given name. The FirebaseAnalytics instance
 * is created lazily from AppContext.context on first use. logAction and logTapEmoji narrow this to
 * enum-named actions, and the enums supply event names and parameter values as their constant
 * names, so renaming a constant changes the logged string. AppContext.setContext must run before
 * the first event, or the null check in AnalyticsInstance throws.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AnalyticsEvents {

    public static final class EventLogger {
        /**
         * The marker is ignored; the shared instance is the static logger field, built with null.
         */
        public EventLogger(DefaultConstructorMarker marker) {}

        /**
         * Parameters are written before logging, so a null extra logs the event with an empty
         * bundle; analytics.getValue() creates the Firebase instance on its first call.
         */
        public final void logEvent(String name, Function1<? super Bundle, Unit> extra) {
            Intrinsics.checkNotNullParameter(name, "action");
            Bundle bundle = new Bundle();
            Function1<? super Bundle, Unit> block = extra;
            if (extra != null) {
                block.invoke(bundle);
            }

            ((FirebaseAnalytics) analytics.getValue()).logEvent(name, bundle);
        }
        
        /**
         * Uses the constant's name as the event name, e.g. EventAction.show_view logs the event
         * "show_view".
         */
        public final void logAction(EventAction item, Function1<? super Bundle, Unit> extra) {
            Intrinsics.checkNotNullParameter(item, "action");
            this.logEvent(item.name(), extra);
        }
        
        /**
         * Goes to the default Crashlytics instance only; nothing is sent to Analytics.
         */
        public final void recordException(Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        /**
         * Same item_id step as ActionBundle, but with no follow-on callback.
         */
        public static final class ItemIdSetter extends Lambda implements Function1 {
            public final EmojiKind kind;

            public ItemIdSetter(EmojiKind emojiKind) {
                super(1);
                kind = emojiKind;
            }

            @Override
            public Object invoke(Object o) {
                Bundle bundle = (Bundle) o;
                Intrinsics.checkNotNullParameter(bundle, "$this$logAction");
                bundle.putString("item_id", kind.name());

                return Unit.INSTANCE;
            }
        }

        /**
         * Logs a "tap" event whose item_id is the kind's name, e.g. EmojiKind.sticker gives
         * item_id "sticker".
         */
        public final void logTapEmoji(EmojiKind kind) {
            logAction(EventAction.tap, new ItemIdSetter(kind));
        }
    }


    public enum ItemKind {
        remix, favorites, stickers;
    }

    public enum SideEvent {
        left, right, up, down;
    }

    public enum EmojiSlot {
        next, previous;
    }

    /**
     * logAction sends each constant name verbatim as the event name, underscores included.
     */
    public enum EventAction {
        show_view,
        tap,
        swipe,
        change_emoji,
        change_mix_emoji,
        select_edit_menu_item,
        select_context_menu_item,
        shuffle,
        favorite,
        unfavorite,
        share,
        rearrange,
        send_whatsapp_stickers, send_telegram_stickers,
        open_imessage,
        select_tab,
        shake_device;
    }
    /**
     * The bundle callbacks write these constant names verbatim as item_id or source values.
     */
    public enum EmojiKind {
        emoji1, emoji2, emoji, mixEmoji, emojis, shareSheet, contextMenu, sticker, favoriteEmoji, emojiCell, iMessageStickers;
    }

    /** Creates the FirebaseAnalytics instance for the application context. */
    public static final class AnalyticsInstance extends Lambda implements Function0 {
        public static final AnalyticsInstance INSTANCE = new AnalyticsInstance();

        public AnalyticsInstance() {
            super(0);
        }

        @Override
        public final FirebaseAnalytics invoke() {
            // Reads the shared static context at first use, not at class load.
            Context context = AppContext.context;
            Intrinsics.checkNotNull(context);
            FirebaseAnalytics instance = FirebaseAnalytics.getInstance(context);
            Intrinsics.checkNotNullExpressionValue(instance,
                    "getInstance(App.context!!)");

            return instance;
        }
    }


    public static final EventLogger logger = new EventLogger(null);

    /**
     * Kotlin's default lazy is synchronized, so concurrent first events still create a single
     * instance.
     */
    public static final Lazy<FirebaseAnalytics> analytics =
            LazyKt.lazy(AnalyticsInstance.INSTANCE);
}
