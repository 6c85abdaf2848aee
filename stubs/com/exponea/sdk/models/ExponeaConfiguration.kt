// Stand-in for the Exponea (Bloomreach) SDK (not served by any registry): its start settings.
package com.exponea.sdk.models

data class ExponeaConfiguration(
    val projectToken: String,
    val authorization: String,
    val baseURL: String,
    val pushIcon: Int? = null,
    val pushAccentColor: Int? = null,
    val pushNotificationImportance: Int = 3,
)
