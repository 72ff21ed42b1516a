/*
 * An LruCache of bitmaps whose capacity and entry sizes are both counted in kilobytes, so maxSize
 * must be given in KB.
 */
package app.emoji;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapCache extends LruCache<String, Bitmap> {

    // entry size in kilobytes
    @Override
    public int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }

    public BitmapCache(int maxSize) {
        super(maxSize);
    }
}
