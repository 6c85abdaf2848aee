package digital.riag.appsolution

/**
 * The consent manager under the name the tabbed main screen uses.
 */
typealias DataPolicyManager = app.ui.ConsentManager
