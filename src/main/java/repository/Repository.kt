package repository

import at.billa.service.domain.shoppinglist.ShoppingHelper

/**
 * The user's shopping data: the app's shopping lists.
 */
class Repository(val shoppingHelper: ShoppingHelper)
