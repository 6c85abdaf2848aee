package ui

/**
 * Reading it makes sure the consent helpers exist before a push token is handed on.
 */
object ConsentHelpers {
    val helper = this
}
