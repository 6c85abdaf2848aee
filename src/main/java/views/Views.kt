/*
 * Shows or hides a view.
 */
package views

import android.view.View

/**
 * Hiding uses GONE, so the view frees its space.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
