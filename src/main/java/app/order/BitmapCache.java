/*
 * An LruCache sized in bytes rather than entries: maxBytes is the budget, and each bitmap counts
 * as its allocation size.
 */
package app.order;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Byte-budget bitmap cache: evicts least-recently-used entries once the summed
 *  {@code getAllocationByteCount()} exceeds the budget. */
public final class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    public final int sizeOf(String key, Bitmap value) {
        return value.getAllocationByteCount();
    }
}
