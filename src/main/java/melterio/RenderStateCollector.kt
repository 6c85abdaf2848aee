/*
 * Draws each screen State into the fragment's views. Every branch except Submitting shows one of
 * four containers (loading, ordered summary, order form, status view) and hides the other three.
 * Submitting only turns on the form's progress and locks the fields, so whatever container is
 * visible stays. A load failure goes to the status view with a retry button. A submit failure
 * stays in the form with an inline message.
 */
package melterio

import android.view.View.VISIBLE
import bg.billa.app.R
import errors.Cancelled
import timber.log.Timber
import extensions.gone
import views.setVisible

internal suspend fun MelteRioFragment.renderState(state: State?) {
	// uiState starts as null before the first load, so nothing is drawn until a real state
	// arrives.
	state ?: return

	when (state) {
		Loading -> {
			binding.isOrderedView.gone()
			binding.orderView.gone()
			binding.statusView.gone()
			binding.loading.visibility = VISIBLE
		}
		Submitting -> {
			setSubmitting(true)
			setFieldsEnabled(false)
		}
		is IsOrdered -> {
			binding.isOrderedView.visibility = VISIBLE
			binding.orderView.gone()
			binding.statusView.gone()
			binding.loading.gone()

			// Labels are set every time. Values are set only when an address exists, so a null
			// address keeps the earlier text.
			binding.streetView.label.setText(R.string.PlasticCardOrder_StreetHint)
			binding.zipView.label.setText(R.string.PlasticCardOrder_ZipHint)
			binding.cityView.label.setText(R.string.PlasticCardOrder_CityHint)
			binding.countryView.label.setText(R.string.PlasticCardOrder_CountryHint)

			state.address?.let {
				binding.streetView.value.text = it.street
				binding.zipView.value.text = it.zip
				binding.cityView.value.text = it.city
				binding.countryView.value.text = it.country
			}
		}
		is CanNotBeOrdered -> {
			binding.isOrderedView.gone()
			binding.orderView.visibility = VISIBLE
			binding.submitErrorTextView.gone()
			binding.statusView.gone()
			binding.loading.gone()

			setSubmitting(false)

			binding.infoTop.setText(R.string.PlasticCardOrder_CanNotBeOrdered_TopMessage)
			binding.infoBottom.setVisible(false)

			fillAddress(state.address)

			// Same form as CanBeOrdered, but with a different top text, no bottom info and locked
			// fields.
			setFieldsEnabled(false)
		}
		is CanBeOrdered -> {
			binding.isOrderedView.gone()
			binding.orderView.visibility = VISIBLE
			binding.submitErrorTextView.gone()
			binding.statusView.gone()
			binding.loading.gone()

			setSubmitting(false)

			binding.infoTop.setText(R.string.PlasticCardOrder_CanBeOrdered_TopText)
			binding.infoBottom.setVisible(true)

			fillAddress(state.address)

			setFieldsEnabled(true)
		}
		is LoggedOut -> {
			binding.isOrderedView.gone()
			binding.orderView.gone()
			binding.statusView.visibility = VISIBLE
			binding.loading.gone()

			state.infoView?.also {
				binding.statusView.showStatus(
					it.title,
					it.message,
					it.icon,
					it.action?.label,
					null,
				)
				it.action?.also {
					// Here it is the action, not the info view, so the button click passes that
					// action on.
					binding.statusView.setOnButtonClickListener { onStatusButtonClick(it) }
				}
			}
		}
		is Error -> {
			Timber.e(state.networkException)

			binding.isOrderedView.gone()
			binding.orderView.gone()
			binding.statusView.visibility = VISIBLE
			binding.loading.gone()

			binding.statusView.setOnButtonClickListener { retry() }

			// A Cancelled exception counts as offline and anything else as a generic error. Both
			// keep the retry listener set above.
			when (state.networkException) {
				is Cancelled -> {
					binding.statusView.showOfflineError()
				}
				else -> {
					binding.statusView.showGenericError()
				}
			}
		}
		is SubmitError -> {
			binding.isOrderedView.gone()
			binding.orderView.visibility = VISIBLE
			binding.submitErrorTextView.visibility = VISIBLE
			binding.statusView.gone()
			binding.loading.gone()

			setSubmitting(false)

			when (state.networkException) {
				is Cancelled -> {
					binding.submitErrorTextView.setText(R.string.error_short_offline)
				}
				else -> {
					binding.submitErrorTextView.setText(R.string.error_short_unknown)
				}
			}
			// The fields are enabled again so the user can correct the address and resubmit.
			setFieldsEnabled(true)
		}
	}
}
