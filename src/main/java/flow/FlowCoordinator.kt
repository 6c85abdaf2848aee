package flow

/**
 * The app's event, command and result channels (flow.Channels) in one place.
 */
class FlowCoordinator {
    val events = Channels.eventChannel
    val commands = Channels.commandChannel
    val results = Channels.resultChannel
}
