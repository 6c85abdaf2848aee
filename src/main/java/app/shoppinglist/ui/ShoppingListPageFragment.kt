/*
 * Renders one shopping list page from the same activity-scoped ViewModel as the host fragment. The
 * factory is taken from the app component in onAttach, and onCreateView returns a Compose view
 * that draws the page from the ViewModel's error and state flows.
 */
package app.shoppinglist.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import app.base.BaseFragment
import app.di.AppComponentHolder
import app.ui.shared.UiBase

/**
 * Page fragment hosted inside [ShoppingListFragment] for a single shopping list.
 */
class ShoppingListPageFragment : BaseFragment() {

    lateinit var viewModelFactory: ViewModelProvider.Factory

    /**
     * The lazy delegate reads viewModelFactory on first access, so viewModel must not be touched
     * before onAttach has run.
     */
    private val viewModel: ShoppingListViewModel by activityViewModels { viewModelFactory }

    /**
     * Takes the ViewModel factory from the app component.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        viewModelFactory = AppComponentHolder.get(requireActivity()).viewModelFactoryProvider.get()
    }

    /**
     * Renders the page content.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // The composition is disposed when the view tree's lifecycle is destroyed, which ties
            // it to this fragment's view rather than to the fragment itself.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                UiBase.ShoppingListContent(
                    errorMessage = viewModel.error.collectAsState(null).value,
                    lines = viewModel.blocks.collectAsState(null).value,
                )
            }
        }
    }
}
