package imageloading

import android.widget.ImageView
import coil.load

/**
 * Loads the image at the URL into the view, at the given size in pixels.
 */
fun ImageView.loadImage(url: String?, crossfade: Boolean, width: Int, height: Int) {
    load(url) {
        crossfade(crossfade)
        size(width, height)
    }
}
