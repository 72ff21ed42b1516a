package app.emoji;

import android.content.Context;

import i4.e_2;
import i5.a_2;
import j5.i_2;

import java.io.File;

import analytics.AppContext;

/**
 * Builds the "Stickers" folder under the app files directory. The mkdirs result is ignored, so an
 * existing folder is fine.
 */
public final class StickerDirectoryFactory
extends i_2
implements a_2 {
    public static final StickerDirectoryFactory INSTANCE = new StickerDirectoryFactory();

    public StickerDirectoryFactory() {
        super(0);
    }

    public Object invoke() {
        // AppContext.context must be set before getDirectory is first called.
        Context context = AppContext.context;
        e_2.d(context);
        File file = new File(context.getFilesDir(), "Stickers");
        file.mkdirs();
        return file;
    }
}
