package util

object Preconditions {

    /** A value must be there. */
    @JvmStatic
    fun checkValue(value: Any?) {
        requireNotNull(value)
    }
}
