package status

/**
 * The image of a status: where to load it from, and whether it fades in.
 */
data class StatusImage(val url: String?, val crossfade: Boolean = false)
