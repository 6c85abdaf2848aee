package uicontrol

/**
 * The screen that hands itself to the consent UI: the other-version screens' base activity.
 */
typealias UiController = flow.FlowScope
