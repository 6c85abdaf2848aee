package melterio

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import bg.billa.app.R
import databinding.FragmentOrderPlasticCardBinding
import di.MelteRioInjector
import dialog.showAlertDialog
import digital.riag.appsolution.models.response.AddressDTO
import extensions.hide
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import viewbinding.viewBinding

/**
 * Fragment to order a plastic card.
 */
class MelteRioFragment :
    Fragment(R.layout.fragment_order_plastic_card) {

    // UI elements
    val binding: FragmentOrderPlasticCardBinding by viewBinding(FragmentOrderPlasticCardBinding::bind)

    lateinit var viewModelFactory: ViewModelProvider.Factory

    val viewModel: PlasticCardOrderViewModel by viewModels { viewModelFactory }

    // Conflated channel: only the latest value is kept.
    val countrySelectionRequests = Channel<VisibilityState>(Channel.CONFLATED)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The factory must be set here, before the lazy viewModels delegate is first read in
        // onViewCreated, or that first read would hit an uninitialized lateinit.
        viewModelFactory = MelteRioInjector.from(requireActivity()).viewModelFactoryProvider.get()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.streetEditText.doAfterTextChanged { refreshCanBeOrdered() }
        binding.zipCodeEditText.doAfterTextChanged { refreshCanBeOrdered() }
        binding.cityEditText.doAfterTextChanged { refreshCanBeOrdered() }
        binding.countryEditText.setOnClickListener {
            viewLifecycleOwner.lifecycleScope.launch { countrySelectionRequests.send(VisibilityState.SHOWN) }
        }

        binding.submitBtn.setOnClickListener {
            viewModel.submitAddress(
                binding.streetEditText.text.toString(),
                binding.zipCodeEditText.text.toString(),
                binding.cityEditText.text.toString()
            )
        }

        binding.statusView.setOnButtonClickListener { viewModel.login() }
        binding.callCustomerSupportLayout.setOnClickListener(MelteRioClickListener(this, 3))

        // Setup toolbar
        ((activity as? AppCompatActivity)?.supportActionBar?.customView as? Toolbar)
            ?.setNavigationOnClickListener {
                // Listener to handle back button of toolbar.
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }

        // Listener to handle back button of device.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    showDiscardConfirmation {
                        // Disabling this callback first makes the dispatcher skip it and fall
                        // through to the next handler; otherwise onBackPressed would re-enter this
                        // method and show the dialog again.
                        isEnabled = false
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
        )

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                setFieldsEnabled(state is CanBeOrdered) // Disable fields during request
                setSubmitting(state is Submitting)
                when (state) {
                    // Fill values after request is finished
                    is CanBeOrdered -> fillAddress(state.address)
                    is CanNotBeOrdered -> fillAddress(state.address)
                    else -> Unit
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch { observeUiState() }
        viewLifecycleOwner.lifecycleScope.launch { observeEvents() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.isSubmitEnabled.collect { binding.submitBtn.isEnabled = it }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            countrySelectionRequests.receiveAsFlow().collect {
                viewModel.showCountrySelection(requireActivity())
            }
        }
    }

    /**
     * Opens the discard confirmation dialog if the fields were changed,
     * otherwise proceeds directly.
     *
     * @param afterDiscard The callback that proceeds the action leading to the discard confirmation,
     *                     e.g. a back navigation.
     */
    fun showDiscardConfirmation(afterDiscard: () -> Unit) {
        if (viewModel.hasChanges) {
            // Discard confirmation needed because the fields were changed
            val discardConfirmationAlertTitle = getString(R.string.DiscardConfirmationDialog_Title)
            val discardConfirmationPositiveButtonTitle =
                getString(R.string.DiscardConfirmationDialog_DiscardActionLabel)
            val discardConfirmationNegativeButtonTitle =
                getString(R.string.DiscardConfirmationDialog_CancelActionLabel)
            // The discard label sits on the negative button, which is the only one given a
            // handler; the positive button carries the cancel label and receives no callback.
            showAlertDialog(
                requireContext(),
                title = discardConfirmationAlertTitle,
                positiveButtonTitle = discardConfirmationNegativeButtonTitle,
                negativeButtonTitle = discardConfirmationPositiveButtonTitle,
                onNegativeButtonClick = { afterDiscard.invoke() }
            )
        } else {
            afterDiscard.invoke()
        }
    }

    /**
     * Receives the address dto, sets it to the views and resets the changes flag.
     *
     * @param addressDto The dto with the address data.
     */
    fun fillAddress(addressDto: AddressDTO?) {
        // A null address leaves the fields and hasChanges untouched.
        if (addressDto != null) {
            binding.streetEditText.setText(addressDto.street)
            binding.zipCodeEditText.setText(addressDto.zip)
            binding.cityEditText.setText(addressDto.city)
            // setText above fires the doAfterTextChanged listeners, which set hasChanges to true,
            // so the reset must come after the three setText calls.
            viewModel.hasChanges = false
        }
    }

    /**
     * Enables or disables the address fields.
     *
     * @param on Flag that defines if the fields should be (in)active.
     */
    fun setFieldsEnabled(on: Boolean) {
        binding.streetTextInputLayout.isEnabled = on
        binding.zipCodeTextInputLayout.isEnabled = on
        binding.cityTextInputLayout.isEnabled = on
        binding.countryTextInputLayout.isEnabled = on
    }

    /**
     * Shows or hides the progress bar. And set the submit button enabled or disabled.
     *
     * @param on Flag that defines if the submit button should be clickable or not.
     */
    fun setSubmitting(on: Boolean) {
        if (on) {
            binding.pbSubmit.visibility = View.VISIBLE
            // The label is cleared so only the progress bar shows on the button while submitting.
            binding.submitBtn.text = ""
            binding.submitBtn.isEnabled = false
        } else {
            binding.pbSubmit.hide()
            binding.submitBtn.setText(R.string.PlasticCardOrder_CanBeOrdered_SubmitLabel)
            // Re-evaluates the submit state instead of simply enabling the button, since the
            // fields may be blank or the state may not allow an order. That is no change of the
            // user's, so hasChanges stays as it was.
            val hadChanges = viewModel.hasChanges
            refreshCanBeOrdered()
            viewModel.hasChanges = hadChanges
        }
    }

    /**
     * To call it after field changes: marks the fields as changed and publishes
     * whether all fields are filled in and the current state allows an order.
     */
    fun refreshCanBeOrdered() {
        viewModel.hasChanges = true
        val street = binding.streetEditText.text
        val zipCode = binding.zipCodeEditText.text
        val city = binding.cityEditText.text
        val country = binding.countryEditText.text
        // SubmitError also counts as orderable, so the user can retry after a failed submit.
        val canBeOrdered = !street.isNullOrBlank() && !zipCode.isNullOrBlank() &&
            !city.isNullOrBlank() && !country.isNullOrBlank() &&
            (viewModel.uiState.value is CanBeOrdered || viewModel.uiState.value is SubmitError)
        // The emit is launched in the view model's scope, not the view lifecycle scope.
        viewModel.viewModelScope.launch {
            viewModel.isSubmitEnabled.emit(canBeOrdered)
        }
    }

    /** The status view's action button (the login of a signed-out user). */
    fun onStatusButtonClick(button: View) = viewModel.login()

    /** Loads the card again after an error. */
    fun retry() {
        viewModel.viewModelScope.launch { viewModel.loadPlasticCardInfo() }
    }

    companion object
}
