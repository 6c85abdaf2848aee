/*
 * Full-screen activity that shows one image, loaded by Coil from the URL in the EXTRA_IMAGE_URL
 * intent extra, with a close button that finishes the activity.
 */
package digital.riag.appsolution.common.view

import android.os.Bundle

import activity.BaseActivity

import coil.load

import databinding.ActivityFullscreenImageViewerBinding

class FullscreenImageViewerActivity : BaseActivity() {
    private val viewBindingLazy =
        lazy { ActivityFullscreenImageViewerBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The local delegates to the lazy, so the binding is inflated on this first read and
        // reused afterwards.
        val viewBinding by viewBindingLazy

        setContentView(viewBinding.root)
        viewBinding.ivFullscreenImage.load(intent.getStringExtra("EXTRA_IMAGE_URL")) {
            // Fades the loaded image in over 100 milliseconds.
            crossfade(100)
        }
        viewBinding.closeButton.setOnClickListener { finish() }
    }
}
