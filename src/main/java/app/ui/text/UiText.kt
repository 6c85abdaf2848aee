package app.ui.text

import android.content.Context

/** A text for the screen, plain or from the resources. */
interface UiText {
    fun asString(context: Context): String
}
