/*
 * Watches the new-password and confirmation fields and shows an error icon at the end of a field
 * when its text is not 5 to 8 characters long or when the two fields differ. Each text stream is
 * shared so the length check and the match check subscribe to one source. All subscriptions live
 * in one CompositeDisposable that dispose clears. collectPassword and pwValid read the fields
 * directly and do not depend on the streams.
 */
package at.billa.service.fragment

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import at.service.rewe.bizapi.model.ChangePasswordIn
import bg.billa.app.R
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

class ChangePassword(view: View) {
    private val disposable = CompositeDisposable()
    private val oldPw: TextView = view.findViewById(R.id.account_edit_pw_old)
    private val newPw: TextView = view.findViewById(R.id.account_edit_pw_new)
    private val newPwConfirm: TextView = view.findViewById(R.id.account_edit_pw_new_confirm)
    val error = ContextCompat.getDrawable(view.context, R.drawable.indicator_input_error)

    /**
     * Character classes: anything not a letter or digit, uppercase, lowercase, digit.
     */
    private val validators = sequenceOf(Regex("[^a-zA-Z\\d]"), Regex("[A-Z]"), Regex("[a-z]"), Regex("\\d"))

    init {
        // skipInitialValue means no icon is set until the user edits the field.
        val newPwChanged = RxTextView.textChanges(newPw).skipInitialValue().share()
        val newPwConfChanged = RxTextView.textChanges(newPwConfirm).skipInitialValue().share()

        disposable.add(newPwChanged.map { s ->
            val score = validators
                .map { it.containsMatchIn(s) }
                .filter { it }.count()

            // Example: "abcd" has length 4, so the field gets the error icon, while "abcde" clears
            // it.
            s.length in 5..8
        }.subscribe { condition ->
            if (condition) newPw.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            else newPw.setCompoundDrawablesWithIntrinsicBounds(null, null, error, null)
        })

        disposable.add(newPwConfChanged.map { s ->
            val score = validators
                .map { it.containsMatchIn(s) }
                .filter { it }.count()

            s.length in 5..8
        }.subscribe { condition ->
            if (condition) newPwConfirm.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            else newPwConfirm.setCompoundDrawablesWithIntrinsicBounds(null, null, error, null)
        })

        // combineLatest emits only after both fields have changed at least once, then on every
        // later change of either; for a given keystroke, whichever subscriber runs last decides
        // the icon.
        disposable.add(Observable.combineLatest(newPwChanged, newPwConfChanged, BiFunction<CharSequence, CharSequence, Pair<CharSequence, CharSequence>> { a, b -> Pair(a, b) }).subscribe {
            when (it.first.toString() != it.second.toString()) {
                true -> {
                    newPw.setCompoundDrawablesWithIntrinsicBounds(null, null, error, null)
                    newPwConfirm.setCompoundDrawablesWithIntrinsicBounds(null, null, error, null)
                }
                else -> {
                    newPw.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    newPwConfirm.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                }
            }
        })
    }

    fun dispose() {
        disposable.clear()
    }

    fun collectPassword(): ChangePasswordIn = ChangePasswordIn().apply {
        newPassword = newPw.text.toString()
        oldPassword = oldPw.text.toString()
    }

    /**
     * Checks only that the two new-password fields are equal, not their length.
     */
    fun pwValid() = (newPw.text.toString() == newPwConfirm.text.toString())
}
