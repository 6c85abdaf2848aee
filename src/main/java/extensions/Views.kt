/*
 * Visibility shorthands: gone frees the space, hide keeps it.
 */
package extensions

import android.view.View

fun View.gone() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.INVISIBLE
}
