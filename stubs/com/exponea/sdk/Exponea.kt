// Stand-in for the Exponea (Bloomreach) SDK (not served by any registry): keeps its start settings, the customer's anonymous id, the push token and the app inbox in memory, and hands push messages on; it sends nothing.
package com.exponea.sdk

import android.content.Context
import com.exponea.sdk.models.ExponeaConfiguration
import com.exponea.sdk.models.MessageItem
import com.exponea.sdk.services.AppInboxProvider
import com.exponea.sdk.services.DefaultAppInboxProvider
import java.util.UUID

object Exponea {

    var configuration: ExponeaConfiguration? = null
        private set

    val isInitialized get() = configuration != null

    /** The anonymous customer; anonymize() starts a new one. */
    var customerId: String = UUID.randomUUID().toString()
        private set

    var pushToken: String? = null
        private set

    var appInboxProvider: AppInboxProvider = DefaultAppInboxProvider()
        private set

    /** The app inbox, newest first. */
    val appInbox = mutableListOf<MessageItem>()

    fun init(context: Context, configuration: ExponeaConfiguration) {
        this.configuration = configuration
    }

    fun anonymize() {
        customerId = UUID.randomUUID().toString()
        appInbox.clear()
    }

    fun handleNewToken(context: Context, token: String) {
        pushToken = token
    }

    fun setAppInboxProvider(provider: AppInboxProvider) {
        appInboxProvider = provider
    }

    /** Gets the data of every push message that arrives. */
    var notificationDataCallback: ((Map<String, Any>) -> Unit)? = null

    /**
     * A push message from Firebase: a message with a title goes to the app inbox, and its data
     * goes to the notification data callback.
     */
    fun handleRemoteMessage(context: Context, data: Map<String, String>) {
        data["title"]?.let { appInbox.add(0, MessageItem(data["id"] ?: UUID.randomUUID().toString(), it, data["message"] ?: "")) }
        notificationDataCallback?.invoke(data)
    }
}
