package viewbinding

import android.view.View
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty

/**
 * The fragment's view bound with bind, made again for each new view.
 */
fun <T : Any> Fragment.viewBinding(bind: (View) -> T): ReadOnlyProperty<Fragment, T> {
    var bound: Pair<View, T>? = null
    return ReadOnlyProperty { fragment, _ ->
        val view = fragment.requireView()
        bound?.takeIf { it.first === view }?.second ?: bind(view).also { bound = view to it }
    }
}
