package app.ui

/**
 * Function that does nothing and returns Unit.
 */
class NoOpUnitAction : () -> Unit {
    override fun invoke() = Unit
    companion object {
        /**
         * These are two separate instances with identical behaviour, not the same object.
         */
        val NO_OP = NoOpUnitAction()
        val NO_OP_ALT = NoOpUnitAction()
    }
}
