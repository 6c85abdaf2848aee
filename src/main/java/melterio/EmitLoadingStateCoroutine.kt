/*
 * Emits FieldsEnabled(state) on events, and the fragment's event handler then toggles the submit
 * button.
 */
package melterio

internal suspend fun PlasticCardOrderViewModel.emitFieldsEnabled(state: Boolean) {
	events.emit(FieldsEnabled(state))
}
