package ki

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.di.AppComponentHolder
import app.shoppinglist.model.ShoppingListItem
import at.billa.service.domain.shoppinglist.ShoppingHelper
import bg.billa.app.R
import kotlinx.coroutines.launch

/**
 * The shopping-list item search: the catalog's and the user's own items whose name starts with
 * the query; a picked name, or the typed text on the keyboard's Done, goes on the shopping list
 * and closes the search. The back control closes it.
 */
class SearchFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val results = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val query = EditText(context).apply {
            id = R.id.search
            setHint(R.string.search)
            setSingleLine()
            imeOptions = EditorInfo.IME_ACTION_DONE
            setOnEditorActionListener { _, actionId, _ -> (actionId == EditorInfo.IME_ACTION_DONE).also { if (it) add(text.toString()) } }
            doAfterTextChanged { text ->
                results.removeAllViews()
                if (!text.isNullOrBlank()) {
                    val helper = ShoppingHelper.getInstance(context)
                    (helper.getShopItems(0, text.toString()) + helper.getShopItems(1, text.toString()))
                        .forEach { item -> results.addView(TextView(context).apply { this.text = item.name; setOnClickListener { add(item.name) } }) }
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

    /** Puts the item on the shopping list (nothing for a blank name), then closes the search. */
    private fun add(name: String) {
        if (name.isBlank()) return
        val repository = AppComponentHolder.from(requireContext()).appModule.shoppingListRepository()
        lifecycleScope.launch {
            repository.addItem(ShoppingListItem(title = name.trim()))
            requireActivity().finish()
        }
    }
}
