package app.push

import kotlin.jvm.functions.Function1
import tasks.SuccessListener
import ui.ConsentHelpers

class SuccessCallbackAdapter(val kind: Int, val callback: Function1<Any?, Unit>) : SuccessListener<Any?>
{
  override fun onSuccess(result: Any?)
  {
    // Both kinds forward the result unchanged; the other kind reads ConsentHelpers.helper first.
    when (kind) {
      0 -> callback.invoke(result)
      else -> {
        val helper = ConsentHelpers.helper
        callback.invoke(result)
      }
    }
  }
}
