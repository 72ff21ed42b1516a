/*
 * Renders an emoji bitmap on the IO dispatcher, sized to the view's width or to 500 when the view
 * has no width yet. It then sets the bitmap on the image view in the caller's context once
 * withContext returns.
 */
package emoji

import android.graphics.Bitmap
import app.emoji.Emoji
import com.privoro.remix.ui.emoji.EmojiView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The block that EmojiView launches: runs loadCachedImage. */
class LoadCachedImageCoroutine(val view: EmojiView, val source: Emoji) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = loadCachedImage(view, source)
}

suspend fun loadCachedImage(view: EmojiView, source: Emoji) {
    // The ObjectRef carries the bitmap out of the IO block.
    val bitmap = Ref.ObjectRef<Bitmap>()

    withContext(Dispatchers.IO) {
        val destWidth = if (view.width > 0)
            view.width
        else
            500

        bitmap.element = source.renderBitmap(destWidth)
    }

    view.imageView.setImageBitmap(bitmap.element)
}
