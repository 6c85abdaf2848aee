package app.analytics.events

/** What the user did with a product of the shopping list. */
enum class ProductEvent { AddProduct, MarkOpen, MarkDone, RemoveProduct }
