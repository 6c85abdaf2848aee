/*
 * Forwards a Tasks success result to a Kotlin callback unchanged. Any kind other than 0 reads
 * ConsentHelpers.helper before calling.
 */
package app.push

import com.google.android.gms.tasks.OnSuccessListener
import ui.ConsentHelpers

class SuccessCallbackAdapter(val kind: Int, val callback: (Any?) -> Unit) : OnSuccessListener<Any?>
{
  override fun onSuccess(result: Any?)
  {
    when (kind) {
      0 -> callback.invoke(result)
      else -> {
        val helper = ConsentHelpers.helper
        callback.invoke(result)
      }
    }
  }
}
