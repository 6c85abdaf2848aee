package app.text

import android.content.Context
import app.ui.text.UiText

/** The string resource [res], formatted with [args]. */
data class ResourceText(val res: Int, val args: Array<Any>) : UiText {
    override fun asString(context: Context): String = context.getString(res, *args)
}
