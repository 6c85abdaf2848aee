/*
 * Fragment lifecycle callbacks whose effect depends on eventType. With 0, the MainActivity search
 * flag follows the SearchFragment and the action bar is refreshed; with 1, the Toolbar navigation
 * icon is set on each fragment start. Any other event type leaves every callback without effect.
 */
package app.ui

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import bg.billa.app.R
import digital.riag.appsolution.MainActivity
import search.SearchFragment

/**
 * Event type 0 tracks the search fragment on a [MainActivity];
 * event type 1 switches the navigation icon of a [Toolbar].
 */
class FragmentEventCallbacks(
    val target: Any,
    val eventType: Int
) : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        when (eventType) {
            0 -> if (f is SearchFragment) {
                (target as MainActivity).run {
                    isSearchActive = true
                    updateActionBar(null)
                }
            }
        }
    }

    override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
        when (eventType) {
            // Type 1 requires target to be a Toolbar, otherwise the cast throws.
            1 -> (target as Toolbar).setNavigationIcon(
                if (f is SearchFragment) R.drawable.ic_close_24
                else R.drawable.abc_ic_ab_back_material
            )
        }
    }

    override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
        when (eventType) {
            // Creation clears the flag and resume sets it, so a newly created SearchFragment
            // counts as inactive until it resumes.
            0 -> if (f is SearchFragment) {
                (target as MainActivity).run {
                    isSearchActive = false
                    updateActionBar(null)
                }
            }
        }
    }
}
