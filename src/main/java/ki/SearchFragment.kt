package ki

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import at.billa.service.domain.shoppinglist.ShoppingHelper
import bg.billa.app.R

/**
 * The shopping-list item search: the catalog's and the user's own items whose name starts with
 * the query; the back control closes it.
 */
class SearchFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val results = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val query = EditText(context).apply {
            id = R.id.search
            setHint(R.string.search)
            doAfterTextChanged { text ->
                results.removeAllViews()
                if (!text.isNullOrBlank()) {
                    val helper = ShoppingHelper.getInstance(context)
                    (helper.getShopItems(0, text.toString()) + helper.getShopItems(1, text.toString()))
                        .forEach { item -> results.addView(TextView(context).apply { this.text = item.name }) }
                }
            }
        }
        val back = ImageButton(context).apply {
            setImageResource(R.drawable.abc_ic_ab_back_material)
            contentDescription = getString(R.string.close)
            setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(LinearLayout(context).apply {
                addView(back)
                addView(query, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            })
            addView(results)
        }
    }
}
