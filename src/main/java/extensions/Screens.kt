package extensions

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity

fun Context.getCompatColor(colorRes: Int): Int = getColor(colorRes)

/**
 * Shows the fragment of the given class in the container, on the back stack under its title.
 */
fun FragmentActivity.openExternalScreen(screen: String, title: String, containerId: Int) {
    val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, screen)
    supportFragmentManager.beginTransaction().replace(containerId, fragment).addToBackStack(title).commit()
}

/**
 * The intent that opens the link in another app, or null when no app handles it.
 */
fun Context.resolveExternalIntent(data: Uri, isCountryRedirect: Boolean): Intent? =
    Intent(Intent.ACTION_VIEW, data).takeIf { it.resolveActivity(packageManager) != null }
