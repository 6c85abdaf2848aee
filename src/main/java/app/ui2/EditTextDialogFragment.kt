/*
 * Shows an alert dialog with a single text field and an OK button. Pressing OK publishes the
 * entered text as a fragment result under key EditTextDialogFragment, in bundle entry text.
 * Callers must register a result listener for that key, and dismissing the dialog any other way
 * sends nothing.
 */
package app.ui2

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import bg.billa.app.R

class EditTextDialogFragment : DialogFragment()
{
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
  {
    val editText = EditText(context)
    editText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

    return AlertDialog.Builder(requireActivity()).apply {
      // Inside apply, context is the builder's own context, which is the activity passed in.
      setTitle(context.getText(R.string.app_name))
      // The listener reads the field itself and hands the entered text to the caller as this
      // fragment's result.
      setPositiveButton("OK") { _, _ ->
        setFragmentResult("EditTextDialogFragment", bundleOf("text" to editText.text.toString()))
      }
      // The field becomes the dialog's custom view and reads its text only when OK is pressed.
      setView(editText)
    }.create()
  }

  companion object
  {
    const val INITIAL_VALUE = 0
  }
}
