/*
 * Contract for a pool that trims to a byte size and hands out, accepts and allocates bitmaps.
 */
package graphics.bitmap;

import android.graphics.Bitmap;

public interface BitmapPool {

    void trim(int preferredSizeBytes);

    Bitmap getBitmap(int width, int height, Bitmap.Config config);

    void put(Bitmap bitmap);

    Bitmap allocate(int width, int height, Bitmap.Config config);

}
