/*
 * Supplies one of two objects from the messaging service on demand. Kind 0 yields the
 * NotificationManager, and any other kind yields the private BloomreachPushPrefs
 * SharedPreferences. Each invoke fetches the object from the service again.
 */
package app.push

import android.app.NotificationManager
import android.content.Context
import digital.riag.appsolution.push.BloomreachFirebaseMessagingService
import kotlin.jvm.functions.Function0

class PushServiceLazyProvider(val service: BloomreachFirebaseMessagingService, val kind: Int) : Function0<Any?>
{
  override fun invoke(): Any
  {
    return when (kind) {
      0 -> service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      else -> service.getSharedPreferences("BloomreachPushPrefs", Context.MODE_PRIVATE)
    }
  }
}
