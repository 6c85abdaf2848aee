// Stand-in for the Exponea (Bloomreach) SDK (not served by any registry): the plain inbox list and message views.
package com.exponea.sdk.services

import android.content.Context
import android.view.View
import com.exponea.sdk.Exponea
import com.exponea.sdk.models.MessageItem
import com.exponea.sdk.view.AppInboxDetailView
import com.exponea.sdk.view.AppInboxListView

open class DefaultAppInboxProvider : AppInboxProvider {

    override fun getAppInboxListView(context: Context, onItemClicked: (MessageItem, Int) -> Unit): View =
        AppInboxListView(context, Exponea.appInbox, onItemClicked)

    override fun getAppInboxDetailView(context: Context, messageId: String): View =
        AppInboxDetailView(context, Exponea.appInbox.first { it.id == messageId }.also { it.read = true })
}
