package util

import android.content.Context
import android.content.Intent
import android.net.Uri

object ContextUtils {
    /**
     * Opens the dialer with the number filled in.
     */
    fun openDialer(context: Context, phoneNumber: String) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber")))
    }
}
