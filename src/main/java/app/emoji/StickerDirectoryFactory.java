/*
 * Supplies the sticker directory, a "Stickers" folder under the app's internal files directory,
 * and creates it if missing. AppContext.context must be set before the first call, or checkNotNull
 * fails.
 */
package app.emoji;

import android.content.Context;

import java.io.File;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import analytics.AppContext;

public final class StickerDirectoryFactory
extends Lambda
implements Function0 {
    public static final StickerDirectoryFactory INSTANCE = new StickerDirectoryFactory();

    public StickerDirectoryFactory() {
        super(0);
    }

    public Object invoke() {
        Context context = AppContext.context;
        Intrinsics.checkNotNull(context);
        File file = new File(context.getFilesDir(), "Stickers");
        file.mkdirs();
        return file;
    }
}
