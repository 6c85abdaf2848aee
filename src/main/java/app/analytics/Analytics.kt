package app.analytics

import app.analytics.events.ProductEvent
import at.billa.service.utils.Tracker

/** Product events for the app's analytics, its [Tracker]; the application hands it in. */
object Analytics {

    lateinit var tracker: Tracker

    fun logEvent(event: ProductEvent, tab: String, screen: String, origin: String, groupId: String?, articleId: String?) {
        tracker.trackAction(event.name, hashMapOf<String, Any?>(
            "tab" to tab, "screen" to screen, "origin" to origin, "groupId" to groupId, "articleId" to articleId,
        ))
    }
}
