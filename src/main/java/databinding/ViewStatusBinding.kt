package databinding

import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

/**
 * The views of view_status, which StatusView inflates into itself.
 */
class ViewStatusBinding(
    val statusButton: Button,
    val statusImage: ImageView,
    val statusMessage: TextView,
    val statusSecondaryButton: Button,
    val statusTitle: TextView,
)
