/*
 * Loads an emoji bitmap on the IO dispatcher, then cross-fades it in over a placeholder on the
 * view. The caller's Ref receives the bitmap, so the caller can still see it after this returns.
 */
package emoji

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import app.emoji.Emoji
import app.emoji.EmojiImageCache
import com.privoro.remix.ui.emoji.EmojiView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The block that EmojiView launches: runs showCachedImage. */
class ShowCachedImageCoroutine(val placeholderDrawable: Drawable, val view: EmojiView, val bitmap: Ref.ObjectRef<Bitmap?>, val source: Emoji) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = showCachedImage(placeholderDrawable, view, bitmap, source)
}

suspend fun showCachedImage(placeholderDrawable: Drawable, view: EmojiView, bitmap: Ref.ObjectRef<Bitmap?>, source: Emoji) {
    withContext(Dispatchers.IO) {
        // A cached bitmap is preferred, and save supplies one on a miss. If both are null,
        // the !! below throws.
        bitmap.element = EmojiImageCache.INSTANCE.load(source)
        if(bitmap.element == null)
            bitmap.element = EmojiImageCache.save(EmojiImageCache.INSTANCE, source, null, 2)
    }

    // Layer 0 is the placeholder and layer 1 the bitmap, and startTransition fades from layer 0 to
    // layer 1.
    val drawable = TransitionDrawable(arrayOf(placeholderDrawable, BitmapDrawable(view.resources, bitmap.element!!)))
    view.imageView.setImageDrawable(drawable)
    // With cross-fade on, the placeholder fades out as the bitmap fades in, so it does not stay
    // drawn underneath.
    drawable.isCrossFadeEnabled = true
    // The duration is the platform's short animation time, in milliseconds.
    drawable.startTransition(view.resources.getInteger(android.R.integer.config_shortAnimTime))
}
