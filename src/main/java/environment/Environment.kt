package environment

/**
 * The backend environments that the API client can use.
 */
sealed class Environment {
    data object Production : Environment()
    data object ProductionPreview : Environment()
    data object Staging : Environment()
    data object Test : Environment()
    data object Default : Environment()
}
