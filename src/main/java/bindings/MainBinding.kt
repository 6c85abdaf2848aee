/*
 * Hand-written view binding for the tabbed main screen. Inflate builds the layout once and looks
 * up each view by id, so callers reach the toolbar, bottom navigation, pager, search bar and
 * status view as typed properties.
 */
package bindings

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import bg.billa.app.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import digital.riag.appsolution.common.view.StatusView

/**
 * The views of activity_main, the tabbed main screen.
 */
class MainBinding(
    val root: View,
    val toolbar: Toolbar,
    val navView: BottomNavigationView,
    val viewPager: ViewPager2,
    val searchView: LinearLayout,
    val search: TextView,
    val statusView: StatusView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): MainBinding {
            // Inflated with no parent and not attached, so the caller must set root as the content
            // view itself.
            val root = inflater.inflate(R.layout.activity_main, null, false)
            return MainBinding(
                root, root.findViewById(R.id.toolbar), root.findViewById(R.id.navView), root.findViewById(R.id.viewPager),
                root.findViewById(R.id.searchView), root.findViewById(R.id.search), root.findViewById(R.id.statusView),
            )
        }
    }
}
