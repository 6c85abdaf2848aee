/*
 * Implements Picasso's Target by logging load success and failure, leaving placeholders untouched.
 */
package at.billa.service.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.droidparts.util.L;

/**
 * A Picasso target that only logs; subclasses take the bitmap.
 */
public class PicassoSimpleTarget implements Target {

    /**
     * Picasso holds targets weakly, so a subclass that takes the bitmap must keep a strong
     * reference to itself until this is called.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        L.d("bitmap loaded from " + from);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        L.w("bitmap failed");
    }

    /**
     * Empty, so no placeholder is shown while loading.
     */
    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
