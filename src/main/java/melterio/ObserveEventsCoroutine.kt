package melterio

import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MelteRioFragment.observeEvents() {
	// Collected as long as the view exists: an event sent while the screen is stopped (the
	// country the reload after a sign-in preselects) still reaches the fields.
	viewModel.events
		.asSharedFlow()
		.collectLatest { handleUiEvent(it) }
}
