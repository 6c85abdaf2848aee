package digital.riag.appsolution.shoppinglist.presentation

import android.os.Bundle
import androidx.activity.viewModels
import app.di.AppComponentHolder
import app.shoppinglist.ui.ShoppingListClickListener
import app.shoppinglist.ui.ShoppingListFragment
import app.shoppinglist.ui.ShoppingListViewModel
import flow.FlowScope
import shoppinglistview.ActivityShoppingListBinding

/**
 * The shopping list as a screen of its own, under a search bar that opens the list's search; back
 * closes it. Coming back from the search, the search can be opened again.
 */
class ShoppingListActivity : FlowScope() {

    lateinit var binding: ActivityShoppingListBinding

    /** The list's view model, the one its fragment uses. */
    val viewModel: ShoppingListViewModel by viewModels { AppComponentHolder.get(this).viewModelFactoryProvider.get() }

    var searchLaunched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShoppingListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener(ShoppingListClickListener(this, 0))
        binding.searchBar.setOnClickListener(ShoppingListClickListener(this, 1))
        if (savedInstanceState == null) showFragment(ShoppingListFragment(), "ShoppingListFragment")
    }

    override fun onResume() {
        super.onResume()
        searchLaunched = false
        viewModel.searchActive.value = false
    }
}
