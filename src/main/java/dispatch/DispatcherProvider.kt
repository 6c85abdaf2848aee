package dispatch

import kotlinx.coroutines.Dispatchers

/**
 * The coroutine dispatchers: the main thread and the background.
 */
class DispatcherProvider {
    val main = Dispatchers.Main
    val io = Dispatchers.IO
}
