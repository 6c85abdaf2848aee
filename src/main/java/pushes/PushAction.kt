package pushes

/**
 * What a push message asks the app to do (its "action" field).
 */
enum class PushAction {
    MARKETING, MESSAGE, FORCEUPDATE_ON, FORCEUPDATE_OFF;

    companion object {
        fun of(value: String?): PushAction? = values().firstOrNull { it.name.equals(value, ignoreCase = true) }
    }
}
