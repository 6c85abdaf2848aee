/*
 * Applies one-off view model events to the fragment. FieldsEnabled toggles the submit button.
 * CountrySelected writes the country name and then calls refreshCanBeOrdered. OrderPlaced shows a
 * long success snackbar whose callback handles what follows it.
 */
package melterio

import bg.billa.app.R
import com.google.android.material.snackbar.Snackbar

internal suspend fun MelteRioFragment.handleUiEvent(event: Event?) {
	event ?: return
	when (event) {
		is FieldsEnabled ->
			binding.submitBtn.isEnabled = event.state
		is CountrySelected -> {
			binding.countryEditText.setText(event.selectedCountryDTO.countryName)
			refreshCanBeOrdered()
		}
		OrderPlaced -> {
			val view = requireView()
			val snackbar = Snackbar.make(
				view,
				view.resources.getText(R.string.PlasticCardOrder_SuccessMessage),
				Snackbar.LENGTH_LONG,
			)
			// The callback is registered before the snackbar shows.
			snackbar.addCallback(OrderPlacedSnackbarCallback(this))
			snackbar.show()
		}
	}
}
