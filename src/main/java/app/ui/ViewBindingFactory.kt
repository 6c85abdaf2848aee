/*
 * Produces the view binding for an activity, chosen by bindingType. Each type inflates its own
 * layout without a parent and looks up the views its binding needs. It then either builds the
 * binding or throws a NullPointerException naming the first view it could not find.
 */
package app.ui

import activityview.ActivityBinding
import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import articlesearchview.ArticleSearchBinding
import bg.billa.app.R
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.onetrust.otpublishers.headless.databinding.b_2
import contentpage.ActivityContentPageBinding
import digital.riag.appsolution.common.view.StatusView
import imageviewer.FullScreenImageBinding
import mainview.ActivityMainBinding
import shoppinglistview.ActivityShoppingListBinding
import support.SupportUtils
import tabpage.ActivityTabPageBinding

class ViewBindingFactory(
    val activity: Activity,
    val bindingType: Int
) : () -> ViewBinding {
    /**
     * Each invocation inflates a fresh layout; nothing is cached between calls.
     */
    override fun invoke(): ViewBinding = createBinding()

    /**
     * Inflates the layout for [bindingType] and binds its required views,
     * throwing when one of them is missing.
     */
    fun createBinding(): ViewBinding {
        // Types 0 to 6 map to fixed layouts; any other value, negatives included, falls through to
        // the tab page layout.
        when (bindingType) {
            0 -> {
                // Inflating with a null root means the layout root's own layout params are not
                // applied until the view is added to a parent.
                val view = activity.layoutInflater.inflate(R.layout.activity_main, null, false)
                val layout = view as ConstraintLayout
                // Each lookup is cast to a nullable type, so a missing view yields null here
                // instead of failing, while a view of the wrong type still throws
                // ClassCastException.
                val fragmentContainer =
                    SupportUtils.findChildViewById(view, R.id.fragmentContainer) as FragmentContainerView?
                val includedToolbar = SupportUtils.findChildViewById(view, R.id.includedToolbar) as AppBarLayout?
                val navView = SupportUtils.findChildViewById(view, R.id.navView) as BottomNavigationView?
                val search = SupportUtils.findChildViewById(view, R.id.search) as TextView?
                val searchView = SupportUtils.findChildViewById(view, R.id.searchView) as LinearLayout?
                val statusView = SupportUtils.findChildViewById(view, R.id.statusView) as StatusView?
                val toolbar = SupportUtils.findChildViewById(view, R.id.toolbar) as Toolbar?
                val viewPager = SupportUtils.findChildViewById(view, R.id.viewPager) as ViewPager2?
                val missingId = when {
                    // The checks run in order and stop at the first null, so only one missing id
                    // is reported. For example, if navView and toolbar are both missing, the
                    // message names navView.
                    fragmentContainer == null -> R.id.fragmentContainer
                    includedToolbar == null -> R.id.includedToolbar
                    navView == null -> R.id.navView
                    search == null -> R.id.search
                    searchView == null -> R.id.searchView
                    statusView == null -> R.id.statusView
                    toolbar == null -> R.id.toolbar
                    // The else branch below runs only when all eight lookups succeeded, and smart
                    // casts make each checked value non-null for the constructor.
                    viewPager == null -> R.id.viewPager
                    else -> return ActivityMainBinding(
                        layout, navView, search, searchView, statusView, toolbar, viewPager
                    )
                }
                // getResourceName turns the id into its full resource name for the message, and
                // throws NotFoundException if the id has none.
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            // Types 1 and 2 both go through ActivityBinding.inflate with the activity's inflater
            // and return the same kind of binding.
            1 -> return ActivityBinding.inflate(activity.layoutInflater)
            2 -> return ActivityBinding.inflate(activity.layoutInflater)
            3 -> {
                val view = activity.layoutInflater.inflate(R.layout.article_search_activity, null, false)
                // The elvis operator throws at once, so appBar is non-null when it is passed on.
                val appBar = SupportUtils.findChildViewById(view, R.id.app_bar)
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + view.resources.getResourceName(R.id.app_bar)
                    )
                // The root must be a LinearLayout, and the app bar view is handed to b_2.a, whose
                // result goes into the binding.
                return ArticleSearchBinding(view as LinearLayout, b_2.a(appBar))
            }
            4 -> {
                val view = activity.layoutInflater.inflate(R.layout.activity_full_screen_image_viewer, null, false)
                val closeImage = SupportUtils.findChildViewById(view, R.id.ivCloseFullscreenImage) as ImageView?
                val fullscreenImage = SupportUtils.findChildViewById(view, R.id.ivFullscreenImage) as PhotoView?
                val missingId = when {
                    closeImage == null -> R.id.ivCloseFullscreenImage
                    fullscreenImage == null -> R.id.ivFullscreenImage
                    else -> return FullScreenImageBinding(view as FrameLayout, closeImage, fullscreenImage)
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            5 -> {
                val view = activity.layoutInflater.inflate(R.layout.activity_contentpage, null, false)
                val fragmentContainer =
                    SupportUtils.findChildViewById(view, R.id.fragmentContainer) as FragmentContainerView?
                val toolbar = SupportUtils.findChildViewById(view, R.id.toolbar) as Toolbar?
                val missingId = when {
                    // The fragment container must be present for the binding to be built, although
                    // the binding receives only the root and the toolbar.
                    fragmentContainer == null -> R.id.fragmentContainer
                    toolbar == null -> R.id.toolbar
                    else -> return ActivityContentPageBinding(view as CoordinatorLayout, toolbar)
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            6 -> {
                val view = activity.layoutInflater.inflate(R.layout.activity_shopping_list, null, false)
                val fragmentContainer =
                    SupportUtils.findChildViewById(view, R.id.fragmentContainer) as FragmentContainerView?
                val search = SupportUtils.findChildViewById(view, R.id.search) as TextView?
                val searchView = SupportUtils.findChildViewById(view, R.id.searchView) as LinearLayout?
                val toolbar = SupportUtils.findChildViewById(view, R.id.toolbar) as Toolbar?
                val missingId = when {
                    // This layout needs four views; if search and searchView are both missing, the
                    // message names search.
                    fragmentContainer == null -> R.id.fragmentContainer
                    search == null -> R.id.search
                    searchView == null -> R.id.searchView
                    toolbar == null -> R.id.toolbar
                    else -> return ActivityShoppingListBinding(view as CoordinatorLayout, search, searchView, toolbar)
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            else -> {
                // This is the fallback layout for every unmatched bindingType, and its root must
                // be a CoordinatorLayout, as in types 5 and 6.
                val view = activity.layoutInflater.inflate(R.layout.activity_tabpage, null, false)
                val fragmentContainer =
                    SupportUtils.findChildViewById(view, R.id.fragmentContainer) as FragmentContainerView?
                val toolbar = SupportUtils.findChildViewById(view, R.id.toolbar) as Toolbar?
                val missingId = when {
                    fragmentContainer == null -> R.id.fragmentContainer
                    toolbar == null -> R.id.toolbar
                    else -> return ActivityTabPageBinding(view as CoordinatorLayout, toolbar)
                }
                // Reached only when a required view was missing, since the else branch returns
                // first.
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
        }
    }
}
