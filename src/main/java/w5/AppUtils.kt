package w5

object AppUtils {

    /**
     * A component never hands out null.
     */
    fun <T> checkNotNullFromComponent(value: T): T =
        checkNotNull(value) { "Cannot return null from a non-@Nullable component method" }
}
