package melterio

import account.AccountManager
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

internal class PlasticCardOrderViewModel(
	val melteRioApi: PlasticCardRepository,
	val countryCodeProvider: CountryCodeProvider,
	val infoViewMapper: InfoViewMapper,
	val accountManager: AccountManager,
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
		viewModelScope.launch { loadPlasticCardInfo() }
	}

	fun mapToViewState(informationDTO: PlasticCardInfoDTO): State =
		when (informationDTO.state) {
			PlasticCardState.CAN_BE_ORDERED -> State.CanBeOrdered(informationDTO.address)
			PlasticCardState.CAN_NOT_BE_ORDERED -> State.CanNotBeOrdered(informationDTO.address)
			// The info view may be null, in which case the status view is shown without content.
			PlasticCardState.LOGGED_OUT -> State.LoggedOut(informationDTO.infoView?.let { infoViewMapper.map(it) })
		}

}
