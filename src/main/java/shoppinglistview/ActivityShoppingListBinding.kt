/*
 * Inflates activity_shopping_list and hands out its root, toolbar and search bar.
 */
package shoppinglistview

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import bg.billa.app.R

/**
 * The views of activity_shopping_list.
 */
class ActivityShoppingListBinding(
    val root: LinearLayout,
    val toolbar: Toolbar,
    val searchBar: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityShoppingListBinding {
            // The layout is inflated without a parent, so the caller must attach the root itself.
            // The cast throws if the layout's root is not a LinearLayout.
            val root = inflater.inflate(R.layout.activity_shopping_list, null, false) as LinearLayout
            return ActivityShoppingListBinding(root, root.findViewById(R.id.toolbar), root.findViewById(R.id.searchBar))
        }
    }
}
