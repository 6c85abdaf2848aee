// Stand-in for the Exponea (Bloomreach) SDK's inbox styles (not served by any registry): the list's style, whose row style is unset by default.
package com.exponea.style

import com.exponea.sdk.util.MessageItemViewHolder

class AppInboxListViewStyle(val item: AppInboxListItemStyle? = null)

class AppInboxListItemStyle(private val titleColor: Int? = null) {
    fun applyTo(holder: MessageItemViewHolder) {
        titleColor?.let { holder.title.setTextColor(it) }
    }
}
