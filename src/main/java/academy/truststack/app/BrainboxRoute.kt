/*
 * Connects the brainbox screen to the view model. Questions are forwarded together with a mode,
 * and going back to the workspace is done by navigating to it.
 */
package academy.truststack.app

import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.screens.BrainboxScreen
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class BrainboxRoute(
    private val viewModel: LmsViewModel,
    private val navController: NavHostController,
    private val stateDelegate: State<LmsUiState>,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val state by stateDelegate
        // Asking does not navigate. The screen stays on state and recomposes when the view model
        // changes the state. Back to workspace pushes a new workspace entry and does not pop.
        BrainboxScreen(
            state = state,
            onAsk = { question, mode -> viewModel.askBrainbox(question, mode) },
            onBackToCourse = { navController.navigate("workspace") },
        )
    }
}
