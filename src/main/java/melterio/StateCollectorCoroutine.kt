/*
 * Suspends collecting stateManager.state, handing each value to a SessionRefreshTask.
 */
package melterio

import collectors.SessionRefreshTask

suspend fun StateCollectorCoroutine(viewModel: PlasticCardOrderViewModel) {
    viewModel.stateManager.state.collect(SessionRefreshTask(viewModel, 6))
}
