/*
 * View that inflates view_loading into itself and paints the theme's colorBackground behind it,
 * covering whatever lies beneath.
 */
package digital.riag.appsolution.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import bg.billa.app.R

import helpers.getColorFromAttribute

class LoadingView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
    ) : FrameLayout(context, attrs, 0) {
        init {
            inflate(context, R.layout.view_loading, this)
            setBackgroundColor(
                context.getColorFromAttribute(android.R.attr.colorBackground),
            )
        }
    }
