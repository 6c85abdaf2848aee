/*
 * Builds and shows a help dialog about correcting a birth date whenever the attached view is
 * clicked. It reads account and contact data from Config and appends the phone number to the help
 * text. It makes that number a clickable span and adds a "call" button. Both the span and the
 * button open the dialer with the number filled in; neither places the call itself.
 */
package at.billa.service.fragment

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import at.billa.service.config.Config

import bg.billa.app.R

internal object BirthdateHelpClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        val config = Config(v.context)
        val contactData= config.contactData
        val accountData= config.accountData
        // The built-in English text is used only when the account data supplies no birth date
        // text.
        val birthdateText= accountData.birthDateText ?: "You can change your birth date in case it is wrong. Please call our free call center. \n"
        val phoneNumber= contactData.phoneNumber
        val birthdateView = View.inflate(v.context, R.layout.birthdate_alertdialog_view, null)
        val stringBuilder = SpannableStringBuilder()
        stringBuilder.append(birthdateText)
        stringBuilder.append(phoneNumber)
        val phoneClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val dialNumber = Intent(android.content.Intent.ACTION_DIAL)
                dialNumber.data = Uri.parse("tel:$phoneNumber")
                v.context.startActivity(dialNumber);
            }
        }
        // The span starts at the builder length minus the phone number length, so it covers
        // exactly the appended number. For example, 90 characters of text plus a 10-character
        // number gives a span over 90 to 100.
        stringBuilder.setSpan(
            phoneClickableSpan,
            stringBuilder.length - phoneNumber.length,
            stringBuilder.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        val birthdateInfoTextView = birthdateView.findViewById(R.id.birthdate_info_textview) as TextView
        birthdateInfoTextView.text = stringBuilder
        // Without LinkMovementMethod, taps on the clickable span would never reach its onClick.
        birthdateInfoTextView.movementMethod = LinkMovementMethod.getInstance()
        // The neutral "ok" button has a null listener, so it only dismisses the dialog.
        AlertDialog.Builder(v.context)
            .setView(birthdateView)
            .setNeutralButton("ok", null)
            .setPositiveButton(
                "call",
                DialogInterface.OnClickListener { _, _ ->
                    val dialNumber = Intent(android.content.Intent.ACTION_DIAL)
                    dialNumber.data = Uri.parse("tel:$phoneNumber")
                    v.context.startActivity(dialNumber)
                }).show()
    }
}
