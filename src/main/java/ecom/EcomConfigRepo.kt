package ecom

/**
 * The shop's configuration and the cart that the backend keeps for the session.
 */
interface EcomConfigRepo {
    suspend fun synchronizeCartState()
}
