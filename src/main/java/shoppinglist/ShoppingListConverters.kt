package shoppinglist

/**
 * The type converters of [ShoppingListDao], which the database requires to be handed to its
 * builder. The row's columns are all of types that SQLite stores as they are.
 */
class ShoppingListConverters
