/*
 * Renders every sticker pack's images to files in the sticker directory as a background job.
 * invokeSuspend rebuilds the packs, writes each pack's tray icon as a PNG rendered from its first
 * combo, then writes each combo as a WebP sticker. When force is unset, files that already exist
 * are kept. create and invoke make a fresh task with the same packs and force flag for each start,
 * and any error ends the whole run and is rethrown unchanged.
 */
package app.emoji;

import android.graphics.Bitmap;

import kotlin.ResultKt;
import com.privoro.androidwebp.WebPNative;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.io.CloseableKt;

@DebugMetadata(c="com.privoro.remix.model.Stickers$sync$1", f="Stickers.kt", l={}, m="invokeSuspend")
public final class StickerSyncTask
extends SuspendLambda
implements Function2<Object, Object, Object> {
    private final boolean force;
    private final StickerPacks packs;

    public StickerSyncTask(StickerPacks stickerPacks, boolean force, Continuation<? super StickerSyncTask> completion) {
        super(2, (Continuation)completion);
        this.packs = stickerPacks;
        this.force = force;
    }

    // Rethrows checked exceptions, such as file errors, without declaring them, through an
    // unchecked generic cast.
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public final Continuation<Unit> create(Object object, Continuation<?> completion) {
        return (Continuation<Unit>)(Continuation)new StickerSyncTask(this.packs, this.force, (Continuation)completion);
    }

    // Runs the whole body on the caller's thread through a new task and returns Unit; no step here
    // suspends.
    public Object invoke(Object object, Object completion) {
        Continuation continuation = (Continuation)completion;
        StickerSyncTask task = new StickerSyncTask(this.packs, this.force, continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    public final Object invokeSuspend(Object object) {
        try {
            // Rethrows any failure passed in by the coroutine machinery before work starts.
            ResultKt.throwOnFailure(object);
            for (StickerPacks.StickerPack pack : this.packs.buildPacks()) {
                File trayFile = new File(StickerPacks.getDirectory(), pack.fileName);
                if (this.force || !trayFile.exists()) {
                    List<EmojiCombo> emojis = pack.emojis;
                    Intrinsics.checkNotNullParameter(emojis, "<this>");
                    // buildPacks never makes an empty chunk, so the first combo is always present
                    // for these packs.
                    if (emojis.isEmpty()) {
                        throw new NoSuchElementException("List is empty.");
                    }
                    Emoji first = emojis.get(0);
                    // The tray icon is a 96-pixel render of the first combo, written as PNG at
                    // quality 100.
                    Bitmap bitmap = first.renderBitmap(96, 0.0f);
                    FileOutputStream stream = new FileOutputStream(trayFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    }
                    catch (Throwable error) {
                        // closeFinally closes the stream and attaches any close failure to the
                        // original error, which is then rethrown.
                        try {
                            throw error;
                        }
                        finally {
                            CloseableKt.closeFinally(stream, error);
                        }
                    }
                    // On success the stream is closed normally, and a failure to close propagates.
                    CloseableKt.closeFinally(stream, null);
                }
                Iterator<EmojiCombo> iterator = pack.emojis.iterator();
                while (iterator.hasNext()) {
                    Emoji emoji = iterator.next();
                    File stickerFile = new File(StickerPacks.getDirectory(), emoji.getStickerFileName());
                    if (!this.force && stickerFile.exists()) {
                        continue;
                    }
                    // Each sticker is a 512-pixel render with 16.0f as the second argument,
                    // encoded by the native WebP encoder at quality 100 directly to the file path.
                    Bitmap bitmap = emoji.renderBitmap(512, 16.0f);
                    WebPNative webPNative = new WebPNative();
                    String absolutePath = stickerFile.getAbsolutePath();
                    Intrinsics.checkNotNullExpressionValue(absolutePath, "file.absolutePath");
                    webPNative.encodeRGBA(bitmap, absolutePath, 100.0f);
                }
            }
            return Unit.INSTANCE;
        }
        catch (Throwable throwable) {
            throw StickerSyncTask.rethrow(throwable);
        }
    }
}
