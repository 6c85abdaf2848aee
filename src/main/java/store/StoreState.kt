package store

/**
 * The store the user shops in. No store is chosen in this app.
 */
class StoreState
