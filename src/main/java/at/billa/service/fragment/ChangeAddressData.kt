/*
 * Fills an address form from a customer's first billing address and writes the edited fields back
 * into that same address object. showUserData must run before collectUserData because it stores
 * the customer that collectUserData edits and returns.
 */
package at.billa.service.fragment

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import at.billa.service.importer.vtc.model.Country
import at.service.rewe.bizapi.model.Customer
import bg.billa.app.R

class ChangeAddressData(view: View) {
    private val street: TextView = view.findViewById(R.id.order_edit_street)
    private val zip: TextView = view.findViewById(R.id.order_edit_zip)
    private val city: TextView = view.findViewById(R.id.order_edit_city)
    private val country: Spinner = view.findViewById(R.id.order_edit_country)

    /**
     * Set by showUserData; until then collectUserData returns null.
     */
    private var customer: Customer? = null

    fun showUserData(customer: Customer) {
        this.customer = customer
        val address = customer.billingAddresses?.get(0)
        address?.also {
            street.text = it.street
            zip.text = it.zip
            city.text = it.city
            val countryList = country.tag as ArrayList<Country>
            // The spinner's tag holds Country entries in spinner order, so the match's index is
            // the spinner position.
            val index = countryList.indexOfFirst { c -> c.countryCode == it.country }
            country.setSelection(index)
        }
    }

    fun collectUserData() : Customer? {
        // The address is removed and reinserted at position 0 below, so the list keeps its order
        // while the same object is edited.
        val address = customer?.billingAddresses?.removeAt(0)
        address?.also {
            it.street = street.asString()
            it.zip = zip.asString()
            it.city = city.asString()
            val countryList = country.tag as ArrayList<Country>
            // Turns the selected spinner position back into a country code through the tag list.
            it.country = countryList[country.selectedItemPosition].countryCode
        }
        customer?.billingAddresses?.add(0, address)
        return customer
    }
}
