package app.state

import flows.FlowFactory
import flows.ReadOnlySharedWrapper
import flows.ReadOnlyStateWrapper

class ViewStateHolder
{
  val _state = FlowFactory.mutableState(emptySet<String>())
  // Callers get stateReader, a read-only view of _state, which starts as an empty set.
  val stateReader = ReadOnlyStateWrapper(_state)

  val channel = ReadOnlySharedWrapper(FlowFactory.mutableShared(0, 0, null, 7))

  companion object
  {
    // Only the argument's null check runs here.
    @JvmStatic
    fun checkReference(reference: String): Unit = Unit
  }
}
