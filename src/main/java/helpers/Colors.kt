package helpers

import android.content.Context
import android.util.TypedValue

/**
 * The colour that the theme gives the attribute.
 */
fun Context.getColorFromAttribute(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}
