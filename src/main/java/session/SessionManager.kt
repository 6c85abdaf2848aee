package session

import data.SessionDataStore

/**
 * The API session of the signed-in account, kept in the session store.
 */
class SessionManager(val sessionStore: SessionDataStore) {
    val sessionId: String? get() = sessionStore.sessionId
}
