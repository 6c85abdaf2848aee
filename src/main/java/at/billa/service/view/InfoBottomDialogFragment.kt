/*
 * Shows a bottom sheet that renders a piece of HTML text. newInstance stores the text in the
 * arguments under "TEXT_TO_SHOW". onCreate reads it back, and onViewCreated puts it into the
 * sheet's text view.
 */
package at.billa.service.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import bg.billa.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class InfoBottomDialogFragment : BottomSheetDialogFragment() {
    lateinit var text: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.bottom_sheet, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the text from the arguments rather than a constructor lets it survive
        // recreation. The non-null assertion throws if the fragment was not built through
        // newInstance.
        text = arguments?.getString("TEXT_TO_SHOW")!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // this.view is the layout returned by onCreateView, so it is set by this point.
        val infoText = this.view!!.findViewById<TextView>(R.id.infosTV)
        // Legacy mode renders the HTML tags as styled text instead of showing them literally.
        infoText.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(text: String): InfoBottomDialogFragment {
            return InfoBottomDialogFragment().apply {
                arguments = Bundle().apply {
                    putString("TEXT_TO_SHOW", text)
                }
            }
        }
    }
}
