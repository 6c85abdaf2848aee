package app.ui2

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import bg.billa.app.R
import dialog.DialogBuilder

class EditTextDialogFragment : DialogFragment()
{
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
  {
    val editText = EditText(context)
    // The field fills the dialog's custom view area in both directions.
    editText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

    return DialogBuilder(requireActivity()).apply {
      // The title comes from the app_name resource through the builder's own context.
      params.title = params.context.getText(R.string.app_name)
      params.positiveText = "OK"
      // The listener receives the field itself, so it can read the entered text.
      params.positiveListener = com.exponea.sdk.view.a_2(3, editText, this@EditTextDialogFragment)
      params.customView = editText
    }.create()
  }

  companion object
  {
    const val INITIAL_VALUE = 0
  }
}
