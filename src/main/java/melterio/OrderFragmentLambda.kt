/*
 * Fragment helpers that finish the host activity and hand out the stored view model factory.
 */
package melterio

import androidx.lifecycle.ViewModelProvider

internal fun MelteRioFragment.finishActivity() {
	requireActivity().finish()
}

internal fun MelteRioFragment.provideViewModelFactory(): ViewModelProvider.Factory = viewModelFactory
