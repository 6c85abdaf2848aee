package melterio

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun MelteRioFragment.observeUiState() {
	// StateFlow hands the latest state to each new collector; a state that was rendered before a
	// restart is not rendered again, so the user's edits stay. collectLatest drops an unfinished
	// render.
	viewModel.uiState
		.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
		.distinctUntilChanged()
		.collectLatest { renderState(it) }
}
