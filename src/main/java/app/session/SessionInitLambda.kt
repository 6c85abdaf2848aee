package app.session

import sessiontasks.SessionRefreshTask

/**
 * Collects the holder's session data flow into a [SessionRefreshTask].
 */
suspend fun SessionStateHolder.initSession() {
    // Suspends until the flow completes, handing each emitted value to the task.
    sessionDataFlow.collect(SessionRefreshTask(this, 2))
}
