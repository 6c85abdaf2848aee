package pushes

import com.exponea.sdk.Exponea
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import storage.StorageService

/**
 * The action of the latest push message that Bloomreach (Exponea) delivered, kept in the storage
 * so that it outlives the screen.
 */
class PushRepository(private val storage: StorageService) {

    private val action = MutableStateFlow(PushAction.of(storage.preferences.getString("push_action", null)))

    val globalAction: StateFlow<PushAction?> get() = action

    init {
        Exponea.notificationDataCallback = { data ->
            val latest = PushAction.of(data["action"]?.toString())
            storage.preferences.edit().putString("push_action", latest?.name).apply()
            action.value = latest
        }
    }
}
