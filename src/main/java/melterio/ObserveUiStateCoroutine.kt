package melterio

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.collectLatest

internal suspend fun MelteRioFragment.observeUiState() {
	// StateFlow hands the latest state to each new collector, so it is rendered again after
	// restarts; collectLatest drops an unfinished render.
	viewModelState.uiState
		.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
		.collectLatest { renderState(it) }
}
