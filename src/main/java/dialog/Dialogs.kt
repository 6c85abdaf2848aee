/*
 * Shows a titled alert whose positive button only dismisses it; the callback runs only for the
 * negative button.
 */
package dialog

import android.content.Context
import androidx.appcompat.app.AlertDialog

fun showAlertDialog(
    context: Context,
    title: String,
    positiveButtonTitle: String,
    negativeButtonTitle: String,
    onNegativeButtonClick: () -> Unit,
) {
    AlertDialog.Builder(context)
        .setTitle(title)
        .setPositiveButton(positiveButtonTitle, null)
        .setNegativeButton(negativeButtonTitle) { _, _ -> onNegativeButtonClick() }
        .show()
}
