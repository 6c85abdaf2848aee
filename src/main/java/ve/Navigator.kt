package ve

/**
 * A screen that opens destinations on behalf of its pages.
 */
interface Navigator {
    fun navigate(destination: String?, argument: String?)
}
