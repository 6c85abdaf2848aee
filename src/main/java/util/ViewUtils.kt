/*
 * Converts dp to pixels and resolves colour resources.
 */
package util

import android.content.Context
import android.content.res.Resources

object ViewUtils {

    /**
     * This truncates: 3 dp at density 1.5 is 4.5, which gives 4 px.
     */
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    fun resolveColor(context: Context, colorRes: Int): Int = context.getColor(colorRes)
}
