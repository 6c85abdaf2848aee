package melterio

import bg.billa.app.R
import jb.o_2

internal suspend fun MelteRioFragment.handleUiEvent(event: Event?) {
	event ?: return
	when (event) {
		is Event.FieldsEnabled ->
			binding2.submitButton.isEnabled = event.state
		is Event.CountrySelected -> {
			binding2.countryName.text = event.countryDTO.countryName
			refreshCanBeOrdered()
		}
		Event.OrderPlaced -> {
			val view = requireView()
			val snackbar = o_2.f(
				view,
				view.resources.getText(R.string.PlasticCardOrder_SuccessMessage),
				0,
			)
			val callback = OrderPlacedSnackbarCallback(this)
			// The list is created if absent so the callback is registered before g() is called.
			if (snackbar.s == null) {
				snackbar.s = ArrayList()
			}
			snackbar.s.add(callback)
			snackbar.g()
		}
	}
}
