/*
 * Typed access to the full-screen image viewer's views. Inflate builds the layout unattached and
 * looks up the close button and the zoomable PhotoView by id.
 */
package databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import bg.billa.app.R
import com.github.chrisbanes.photoview.PhotoView

/**
 * The views of activity_full_screen_image_viewer.
 */
class ActivityFullscreenImageViewerBinding(
    val root: FrameLayout,
    val closeButton: ImageView,
    val ivFullscreenImage: PhotoView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityFullscreenImageViewerBinding {
            // The cast throws if the layout's root is not a FrameLayout.
            val root = inflater.inflate(R.layout.activity_full_screen_image_viewer, null, false) as FrameLayout
            return ActivityFullscreenImageViewerBinding(
                root, root.findViewById(R.id.closeButton), root.findViewById(R.id.ivFullscreenImage),
            )
        }
    }
}
