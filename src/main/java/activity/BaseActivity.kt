package activity

/**
 * The base activity of the other-version screens.
 */
typealias BaseActivity = flow.FlowScope
