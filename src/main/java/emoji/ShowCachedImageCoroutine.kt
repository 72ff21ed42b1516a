package emoji

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import app.emoji.Emoji
import app.emoji.EmojiImageCache
import com.privoro.remix.ui.emoji.EmojiView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext
import q5.w_2

suspend fun showCachedImage(placeholderDrawable: Drawable, view: EmojiView, bitmap: Ref.ObjectRef<Bitmap?>, source: Emoji) {
    withContext(w_2.a) {
        // A cached bitmap is preferred, and cacheBitmap supplies one on a miss. If both are null,
        // the !! below throws.
        bitmap.element = EmojiImageCache.load(source)
        if(bitmap.element == null)
            bitmap.element = EmojiImageCache.cacheBitmap(source)
    }

    // Layer 0 is the placeholder and layer 1 the bitmap, and startTransition fades from the first
    // to the second.
    val drawable = TransitionDrawable(arrayOf(placeholderDrawable, BitmapDrawable(view.resources, bitmap.element!!)))
    view.imageView.setImageDrawable(drawable)
    // Without cross-fade the placeholder stays drawn beneath the bitmap.
    drawable.isCrossFadeEnabled = true
    // The duration is the platform's short animation time, in milliseconds.
    drawable.startTransition(view.resources.getInteger(android.R.integer.config_shortAnimTime))
}
