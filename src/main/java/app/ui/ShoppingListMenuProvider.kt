package app.ui

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment

/**
 * The menu of a screen of the tabbed main screen; the host builds its toolbar menu itself, so the
 * shopping list (kind 2) adds no items and handles none.
 */
class ShoppingListMenuProvider(private val fragment: Fragment, private val kind: Int) : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) = Unit
    override fun onMenuItemSelected(menuItem: MenuItem) = false
}
