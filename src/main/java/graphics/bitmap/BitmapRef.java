/*
 * Holds a weak reference to a bitmap, with a reference count starting at zero and a mutable flag;
 * the bitmap itself can still be collected.
 */
package graphics.bitmap;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

public final class BitmapRef {
    public BitmapRef(WeakReference<Bitmap> reference, boolean isMutable) {
        this.reference = reference;
        this.refCount = 0;
        this.isMutable = isMutable;
    }
    public final WeakReference<Bitmap> reference;
    public int refCount;
    public boolean isMutable;
}
