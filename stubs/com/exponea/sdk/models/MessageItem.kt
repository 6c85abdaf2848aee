// Stand-in for the Exponea (Bloomreach) SDK (not served by any registry): one message of the app inbox.
package com.exponea.sdk.models

data class MessageItem(val id: String, val title: String, val message: String, var read: Boolean = false)
