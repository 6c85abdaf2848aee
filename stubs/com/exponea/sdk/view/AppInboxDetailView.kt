// Stand-in for the Exponea (Bloomreach) SDK (not served by any registry): one inbox message.
package com.exponea.sdk.view

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.exponea.sdk.models.MessageItem

class AppInboxDetailView(context: Context, message: MessageItem) : LinearLayout(context) {

    val imageView = ImageView(context)

    init {
        orientation = VERTICAL
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(TextView(context).apply { text = message.title })
        addView(TextView(context).apply { text = message.message })
    }
}
