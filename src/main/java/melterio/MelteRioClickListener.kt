/*
 * One listener class serves four buttons, and the actionCode fixed at construction picks the
 * branch. Code 0 asks to discard and finish, and 1 opens a single-choice country dialog. Code 2
 * reads the four address fields and submits the order, and any other code opens the dialer with
 * the support number. The listener keeps only the fragment and the code; the view model and
 * binding are read at click time.
 */
package melterio

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.viewModelScope
import bg.billa.app.R
import digital.riag.appsolution.models.response.CountryDTO
import kotlinx.coroutines.launch
import logging.AppLogger
import util.ContextUtils

class MelteRioClickListener(
    private val fragment: MelteRioFragment,
    private val actionCode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionCode) {
            // finishActivity is handed to showDiscardConfirmation as its callback rather than
            // called directly.
            0 -> fragment.showDiscardConfirmation { fragment.finishActivity() }
            1 -> {
                val countries: List<CountryDTO> = fragment.viewModel.countries
                val builder = AlertDialog.Builder(fragment.requireContext())
                builder.setTitle(R.string.PlasticCardOrder_CountryTitle)
                builder.setCustomTitle(null)
                val countryNames = countries.map { it.countryName }.toTypedArray()
                // The preselected row is found by comparing display names with the field text;
                // with no match indexOfFirst gives -1 and the dialog opens with no row checked.
                val checkedItem = countries.indexOfFirst {
                    it.countryName == fragment.binding.countryEditText.text.toString()
                }
                fun countrySelectionHandler(
                    countries: List<CountryDTO>
                ): DialogInterface.OnClickListener {
                    return DialogInterface.OnClickListener { dialog, which ->
                        val selectedCountry = countries[which]
                        val viewModel = fragment.viewModel
                        // The emit runs on the view model's scope, not tied to the dialog, and
                        // dismiss runs right after the launch without waiting for it.
                        viewModel.viewModelScope.launch {
                            selectCountry(viewModel, selectedCountry)
                        }
                        dialog.dismiss()
                    }
                }
                val alertDialog = builder.setSingleChoiceItems(
                    countryNames,
                    checkedItem,
                    countrySelectionHandler(countries)
                ).create()
                alertDialog.show()
                // A failure to hide the keyboard is only logged, so the focus clearing below still
                // runs.
                try {
                    // When the fragment has no view, the keyboard step is skipped.
                    fragment.view?.apply {
                        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
                    }
                } catch (e: RuntimeException) {
                    AppLogger.instance.log(e, "Not possible to hide the keyboard")
                }
                with(fragment.binding) {
                    streetEditText.clearFocus()
                    zipCodeEditText.clearFocus()
                    cityEditText.clearFocus()
                }
            }
            2 -> {
                val viewModel = fragment.viewModel
                // Null texts become empty strings, so submit always gets four non-null values;
                // note that the arguments are passed as street, zip, city, country.
                val cityValue = fragment.binding.cityEditText.text?.toString() ?: ""
                val zipValue = fragment.binding.zipCodeEditText.text?.toString() ?: ""
                val streetValue = fragment.binding.streetEditText.text?.toString() ?: ""
                val countryValue = fragment.binding.countryEditText.text?.toString() ?: ""
                viewModel.viewModelScope.launch {
                    viewModel.submitPlasticCardOrder(streetValue, zipValue, cityValue, countryValue)
                }
            }
            else -> {
                // Reached for every code other than 0, 1 and 2, including negative ones.
                val phoneNumber = fragment.getString(R.string.PlasticCardOrder_CustomerSupportNumber)
                val context = fragment.requireContext()
                ContextUtils.openDialer(context, phoneNumber)
            }
        }
    }
}
