/*
 * Hosts the fragment of the plastic-card order screen.
 */
package melterio

import android.os.Bundle
import flow.FlowScope

/**
 * Shows the plastic-card order screen.
 */
class PlasticCardOrderActivity : FlowScope() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored state already holds the fragment, so adding it again would make a second
        // copy.
        if (savedInstanceState == null) {
            showFragment(MelteRioFragment(), "MelteRioFragment")
        }
    }
}
