package melterio

import account.AccountManager
import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import at.billa.service.activity.LoginActivity
import bg.billa.app.R
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.PlasticCardRepository
import country.CountryCodeProvider
import digital.riag.appsolution.models.response.CountryDTO
import digital.riag.appsolution.models.response.PlasticCardInfoDTO
import digital.riag.appsolution.models.response.PlasticCardState
import infoview.InfoViewMapper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class PlasticCardOrderViewModel(
	val plasticCardRepository: PlasticCardRepository,
	val countryCodeProvider: CountryCodeProvider,
	val infoViewMapper: InfoViewMapper,
	val accountManager: AccountManager,
	val application: Application,
) : ViewModel() {

	var isLoading = false
	/**
	 * Starts as null, which renderState ignores until loading sets a real state.
	 */
	val uiState = MutableStateFlow<State?>(null)
	var countries: List<CountryDTO> = emptyList()
	val events = MutableSharedFlow<Event>()

	init {
		// Runs in viewModelScope, so loading is cancelled when the ViewModel is cleared.
		viewModelScope.launch { events.collect { if (it is CountrySelected) selectedCountry = it.selectedCountryDTO } }
		// Loads the card info now and again after every change of the sign-in.
		viewModelScope.launch { accountManager.loggedIn.collect { loadPlasticCardInfo() } }
	}

	fun mapToViewState(informationDTO: PlasticCardInfoDTO): State =
		when (informationDTO.state) {
			PlasticCardState.CAN_BE_ORDERED -> CanBeOrdered(informationDTO.address)
			PlasticCardState.CAN_NOT_BE_ORDERED -> CanNotBeOrdered(informationDTO.address)
			// The info view may be null, in which case the status view is shown without content.
			PlasticCardState.LOGGED_OUT -> LoggedOut(informationDTO.infoView?.let { infoViewMapper.map(it) })
		}

	/** Whether the address fields were edited since they were filled. */
	var hasChanges = false

	/** Whether the fields allow an order now; the submit button follows it. */
	val isSubmitEnabled = MutableSharedFlow<Boolean>()

	/** The country last selected (in the picker or from the card's address). */
	var selectedCountry: CountryDTO? = null

	suspend fun loadPlasticCardInfo() = loadPlasticCard(this)

	fun submitAddress(street: String, zip: String, city: String) {
		viewModelScope.launch { submitPlasticCardOrder(street, zip, city, selectedCountry?.countryName ?: "") }
	}

	/** Opens the app's login screen. */
	fun login() {
		application.startActivity(Intent(application, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
	}

	/** Lets the user pick the country from the loaded countries. */
	fun showCountrySelection(activity: Activity) {
		AlertDialog.Builder(activity)
			.setTitle(R.string.PlasticCardOrder_CountryTitle)
			.setSingleChoiceItems(countries.map { it.countryName }.toTypedArray(), countries.indexOf(selectedCountry)) { dialog, which ->
				viewModelScope.launch { selectCountry(this@PlasticCardOrderViewModel, countries[which]) }
				dialog.dismiss()
			}
			.show()
	}

}
