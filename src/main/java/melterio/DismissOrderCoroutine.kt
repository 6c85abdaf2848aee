/*
 * Reports that the order screen was dismissed by sending DISMISSED through dismissChannel.
 */
package melterio

internal suspend fun MelteRioFragment.dismissOrder() {
	dismissChannel.send(DismissReason.DISMISSED)
}
