/*
 * Holds a set of string state behind a read-only StateFlow, plus a shared flow exposed as channel.
 */
package app.state

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class ViewStateHolder
{
  // The state starts as an empty set. stateReader reflects every later assignment to _state.value.
  val _state = MutableStateFlow(emptySet<String>())
  val stateReader = _state.asStateFlow()

  val channel = MutableSharedFlow<Any>().asSharedFlow()

  companion object
  {
    // Only the argument's null check runs here.
    @JvmStatic
    fun checkReference(reference: String): Unit = Unit
  }
}
