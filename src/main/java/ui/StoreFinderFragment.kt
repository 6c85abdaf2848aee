package ui

import android.os.Bundle
import at.billa.service.fragment.store.StoresFragment

/**
 * The app's store finder (StoresFragment) for the store finder screen.
 */
class StoreFinderFragment : StoresFragment() {
    init {
        // StoresFragment keeps its search query in its arguments.
        arguments = Bundle()
    }
}
