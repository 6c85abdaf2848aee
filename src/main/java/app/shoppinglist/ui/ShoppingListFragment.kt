/*
 * Hosts the shopping list tab as a Compose view backed by an activity-scoped ViewModel. onAttach
 * must fill in the factory before the ViewModel is first read, onCreateView builds the Compose
 * content, and onViewCreated adds the options menu for the lifetime of the view.
 */
package app.shoppinglist.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import app.di.AppComponentHolder
import app.ui.ShoppingListMenuProvider
import app.ui.content.ContentFactory

/**
 * Top-level fragment for the shopping list tab feature.
 *
 * Holds a [ContentFactory] that creates pages via [ShoppingListPageFactory].
 */
class ShoppingListFragment : Fragment() {

    /**
     * Set in onAttach; reading viewModel any earlier throws, because the delegate's factory lambda
     * reads this field on first access.
     */
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * Scoped to the activity, so the page fragments that also use activityViewModels get this same
     * instance.
     */
    val viewModel: ShoppingListViewModel by activityViewModels { viewModelFactory }

    val contentFactory = ContentFactory(ShoppingListPageFactory)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModelFactory = AppComponentHolder.get(requireActivity()).viewModelFactoryProvider.get()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            ShoppingListComposable(
                fragment = this@ShoppingListFragment,
                view = this@apply,
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Passing viewLifecycleOwner removes the provider when the view is destroyed, so recreated
        // views do not stack duplicate menu providers.
        requireActivity().addMenuProvider(ShoppingListMenuProvider(this, 2), viewLifecycleOwner)
    }
}
