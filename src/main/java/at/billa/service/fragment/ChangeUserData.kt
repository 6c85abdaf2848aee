/*
 * Binds a customer's profile to edit fields and later writes the edited values back into the same
 * customer object. showUserData must run first: it stores the customer, fills the fields, wires
 * the salutation chooser, birth date picker and help icon, and selects the country from a list
 * held in the spinner's tag. collectUserData then takes the first billing address, overwrites it
 * and the customer from the fields, and puts it back at the front of the list. It returns the
 * object showUserData received, or null if showUserData was never called.
 */
package at.billa.service.fragment

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import at.billa.service.importer.vtc.model.Country
import at.service.rewe.bizapi.model.Address
import at.service.rewe.bizapi.model.Customer

import bg.billa.app.R

import java.text.DateFormat
import java.util.Calendar

class ChangeUserData(view: View) {
    /**
     * Birth dates are both shown and parsed with this one format, so text written by showUserData
     * can be parsed again by collectUserData.
     */
    internal val formatter: DateFormat =
        DateFormat.getDateInstance(DateFormat.MEDIUM)

    /**
     * Stays null until showUserData runs; before that, collectUserData changes nothing and returns
     * null.
     */
    private var customer: Customer?=null

    internal val salutation: TextView = view.findViewById(R.id.account_edit_salutation)
    private val firstNameTV: TextView = view.findViewById(R.id.account_edit_firstname)
    private val lastNameTV: TextView = view.findViewById(R.id.account_edit_lastname)
    internal val birthDateTV: TextView = view.findViewById(R.id.account_edit_birthdate)
    private val birthdateHelpText: ImageView = view.findViewById(R.id.birthdate_help_text)
    private val emailTV: TextView = view.findViewById(R.id.account_edit_email)
    private val street: TextView = view.findViewById(R.id.account_edit_street)
    private val zip: TextView = view.findViewById(R.id.account_edit_zip)
    private val city: TextView = view.findViewById(R.id.account_edit_city)
    private val country: Spinner = view.findViewById(R.id.account_edit_country)
    private val phone: TextView = view.findViewById(R.id.account_edit_phone)

    fun showUserData(customer: Customer) {
        this.customer=customer
        salutation.text = when(customer.gender){
            Customer.GenderEnum.MALE -> salutation.context.getString(R.string.account_salutation_male)
            Customer.GenderEnum.FEMALE -> salutation.context.getString(R.string.account_salutation_female)
            else -> ""
        }

        // Picking an entry only changes the displayed text; collectUserData later maps that text
        // to a gender.
        val salutationItems=salutation.context.resources.getStringArray(R.array.salutations)
        salutation.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val salutationBuilder = AlertDialog.Builder(v.context)
                val salutationItemClickListener=DialogInterface.OnClickListener { _, which ->
                    salutation.text = salutationItems[which]
                }
                salutationBuilder
                    .setItems(salutationItems,salutationItemClickListener)
                    .create().show()

            }
        })
        firstNameTV.text = customer.firstname
        lastNameTV.text = customer.surname

        // If formatting fails, the error is only logged and the field keeps its previous text.
        try {
            birthDateTV.text = formatter.format(customer.birthdate)
        } catch (e: Exception) {
            e.printStackTrace()

        }

        emailTV.text = customer.email

        val address = customer.billingAddresses?.firstOrNull();
        if (address != null) {
            street.text = address.street
            zip.text = address.zip
            city.text = address.city
            // The spinner's tag must hold the country list in the same order as the spinner's
            // entries, because the matching index is used as the spinner position.
            val countries=country.tag as ArrayList<Country>
            var selectionIndex=-1
            for(i in 0 until countries.count()) {
                if (countries[i].countryCode==address.country) {
                    selectionIndex=i
                    break;
                }
            }
            country.setSelection(selectionIndex)
            phone.text = address.telephoneNumber
            // "???" is the stored placeholder for a missing phone number
            if (address.telephoneNumber == "???") {
                phone.text = ""
            }
        }
        birthdateHelpText.setOnClickListener(BirthdateHelpClickListener)
        // The picker opens at the stored birth date, or at the current date when none is stored.
        birthDateTV.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                val calendar = Calendar.getInstance()
                if (customer.birthdate != null)
                    calendar.time = customer.birthdate
                val birthDateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
                    val picked = Calendar.getInstance()
                    picked.set(year, month, dayOfMonth)
                    birthDateTV.text = formatter.format(picked.time)
                }
                DatePickerDialog(v.context, birthDateSetListener,(calendar.year()),(calendar.month()),(calendar.day())).show()
            }
        })
        // A stored birth date disables the field and shows the help icon, which points the user to
        // the call center. With no stored date, the field is editable and the icon is hidden.
        if (customer.birthdate != null) {
            birthDateTV.isEnabled = false;
            birthdateHelpText.visibility = View.VISIBLE
        } else {
            birthDateTV.isEnabled = true;
            birthdateHelpText.visibility = View.GONE
        }
    }

    fun collectUserData(): Customer? {
        // The address is removed here and re-inserted at index 0 at the end, so the edited address
        // keeps first position.
        val address=customer?.billingAddresses?.removeFirstOrNull()

        if (address!=null) {
            address.street=(street.asString())
            address.zip=(zip.asString())
            address.city=(city.asString())
            val countries=country.tag as ArrayList<Country>
            // The country code is looked up by the spinner's selected position in the same tag
            // list used by showUserData.
            address.country=(countries[country.selectedItemPosition].countryCode)
            address.telephoneNumber=(phone.asString())
            // A blank phone field is written back as the placeholder that showUserData clears, so
            // an empty number round-trips.
            if (phone.asString()=="")
                address.telephoneNumber="???"
            address.firstname=(firstNameTV.asString())
            address.surname=(lastNameTV.asString())
        }

        // This local value shadows the salutation field, so the view is reached through
        // this.salutation below.
        val salutation=this.salutation.context.getString(R.string.account_salutation_male)
        if (customer!=null) {
            // Any salutation other than the male string is saved as FEMALE; an empty one (no
            // stored gender and none picked) keeps the stored gender.
            customer!!.gender = when (this.salutation.text.toString()) {
                salutation -> Customer.GenderEnum.MALE
                "" -> customer!!.gender
                else -> Customer.GenderEnum.FEMALE
            }
            customer!!.firstname = firstNameTV.asString()
            customer!!.surname = lastNameTV.asString()
            // If the birth date text cannot be parsed, the error is logged and the previous
            // birthdate is kept.
            try {
                customer!!.birthdate = formatter.parse(birthDateTV.asString())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            customer!!.email = emailTV.asString()
        }

        // When no address was taken out, nothing is re-added and the list is left as it was.
        address?.let { customer?.billingAddresses?.add(0, it) }
        return customer
    }
}
