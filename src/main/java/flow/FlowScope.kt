package flow

import android.view.View
import app.state.ViewStateHolder
import cart.CartManager
import store.StoreState
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import at.billa.service.importer.login.LoginHelper
import at.billa.service.utils.Tracker
import bg.billa.app.R
import kotlinx.coroutines.CoroutineScope

/**
 * Base of the single-fragment screens: the app's services they are handed, and the screen's
 * fragment container.
 */
abstract class FlowScope : AppCompatActivity() {

    lateinit var storeState: StoreState
    lateinit var cartManager: CartManager
    lateinit var viewStateHolder: ViewStateHolder
    lateinit var applicationScope: CoroutineScope
    lateinit var userManager: LoginHelper
    lateinit var userRepository: LoginHelper
    lateinit var trackingManager: Tracker
    lateinit var coroutineScope: CoroutineScope

    /**
     * Puts the fragment into the screen's container (R.id.fragmentContainer); a screen without
     * a layout of its own gets one that is just the container.
     */
    fun showFragment(fragment: Fragment, tag: String) {
        if (findViewById<View>(R.id.fragmentContainer) == null) {
            setContentView(FragmentContainerView(this).apply { id = R.id.fragmentContainer })
        }
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, tag).commit()
    }
}
