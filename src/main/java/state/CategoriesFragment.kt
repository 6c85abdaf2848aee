/*
 * Keeps a plain list view filled from the shopping-list repository's item flow and builds a new
 * adapter on each emission.
 */
package state

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.di.AppComponentHolder
import app.shoppinglist.ui.ItemFilterKeySelector
import app.ui.shared.UiBase
import kotlinx.coroutines.launch

/**
 * The categories of the items on the shopping list, named and ordered as the list's headings:
 * article groups first, free text last.
 */
class CategoriesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val repository = AppComponentHolder.from(requireContext()).appModule.shoppingListRepository()
        // The view lifecycle's scope stops collecting when the view is destroyed, so no adapter is
        // ever set on a view that is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            // Blank titles are dropped first, so a list that holds only blank items shows no
            // categories. The items are sorted before distinct, so each category keeps the place
            // of its first item.
            repository.observeItems().collect { items ->
                val categories = items.filter { it.title.isNotBlank() }
                    .sortedWith(compareBy(ItemFilterKeySelector.WITHOUT_GROUP, ItemFilterKeySelector.SORT_ORDER))
                    .map { UiBase.categoryOf(it).asString(view.context) }
                    .distinct()
                (view as ListView).adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1, categories)
            }
        }
    }
}
