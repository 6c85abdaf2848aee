package search

/**
 * The search fragment under the name the fragment callbacks check for.
 */
typealias SearchFragment = ki.SearchFragment
