package app.emoji;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.nativecode.b_2;
import com.privoro.androidwebp.WebPNative;

import d5.i_2;

import i4.e_2;
import i5.p_2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

@d5.e_2(c="com.privoro.remix.model.Stickers$sync$1", f="Stickers.kt", l={}, m="invokeSuspend")
public final class StickerSyncTask
extends i_2
implements p_2 {
    private final boolean force;
    private final StickerPacks packs;

    public StickerSyncTask(StickerPacks stickerPacks, boolean bl2, b5.d_2<? super StickerSyncTask> d_23) {
        super(2, (b5.d_2)d_23);
        this.packs = stickerPacks;
        this.force = bl2;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public final b5.d_2<z4.k_2> b(Object object, b5.d_2<?> d_23) {
        return (b5.d_2<z4.k_2>)(b5.d_2)new StickerSyncTask(this.packs, this.force, (b5.d_2)d_23);
    }

    public Object p(Object object, Object object2) {
        b5.d_2 continuation = (b5.d_2)object2;
        // Runs a fresh task to completion on the calling thread before returning.
        StickerSyncTask task = new StickerSyncTask(this.packs, this.force, continuation);
        z4.k_2 unit = z4.k_2.a;
        task.c(unit);
        return unit;
    }

    public final Object c(Object object) {
        try {
            b_2.C(object);
            for (StickerPacks.StickerPack pack : this.packs.buildPacks()) {
                File trayFile = new File(StickerPacks.getDirectory(), pack.fileName);
                if (this.force || !trayFile.exists()) {
                    List<EmojiCombo> emojis = pack.emojis;
                    e_2.f(emojis, "<this>");
                    // Throws for a pack with no stickers. buildPacks only makes a chunk while
                    // items remain.
                    if (emojis.isEmpty()) {
                        throw new NoSuchElementException("List is empty.");
                    }
                    Emoji first = emojis.get(0);
                    // The tray icon is the first combo rendered at 96. Stickers are rendered at
                    // 512.
                    Bitmap bitmap = first.render(96, 0.0f);
                    FileOutputStream stream = new FileOutputStream(trayFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    }
                    catch (Throwable error) {
                        try {
                            throw error;
                        }
                        finally {
                            // On failure the stream is closed with the error passed along. On
                            // success it is closed below with null.
                            b3.c_2.c(stream, error);
                        }
                    }
                    b3.c_2.c(stream, null);
                }
                Iterator<EmojiCombo> iterator2 = pack.emojis.iterator();
                while (iterator2.hasNext()) {
                    Emoji emoji = iterator2.next();
                    File stickerFile = new File(StickerPacks.getDirectory(), emoji.getStickerFileName());
                    // Existing sticker files are kept unless force is set, so changed renders only
                    // replace them on a forced sync.
                    if (!this.force && stickerFile.exists()) {
                        continue;
                    }
                    Bitmap bitmap = emoji.render(512, 16.0f);
                    WebPNative webPNative = new WebPNative();
                    String absolutePath = stickerFile.getAbsolutePath();
                    e_2.e(absolutePath, "file.absolutePath");
                    webPNative.encodeRGBA(bitmap, absolutePath, 100.0f);
                }
            }
            return z4.k_2.a;
        }
        catch (Throwable throwable) {
            // Rethrows unchecked without wrapping.
            throw StickerSyncTask.rethrow(throwable);
        }
    }
}
