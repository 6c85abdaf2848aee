package melterio

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MelteRioFragment.observeEvents() {
	// Events sent while the view is below STARTED are not replayed and are lost.
	viewModelState.events
		.asSharedFlow()
		.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
		.collectLatest { handleUiEvent(it) }
}
