package host

/**
 * Starts the push and messaging SDK (Bloomreach) when the consent allows it.
 */
interface PushInitializer {
    fun initializeExponea()
}
