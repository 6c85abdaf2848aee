// Stand-in for the Exponea (Bloomreach) SDK (not served by any registry): the views of the app inbox.
package com.exponea.sdk.services

import android.content.Context
import android.view.View
import com.exponea.sdk.models.MessageItem

interface AppInboxProvider {
    fun getAppInboxListView(context: Context, onItemClicked: (MessageItem, Int) -> Unit): View

    fun getAppInboxDetailView(context: Context, messageId: String): View
}
