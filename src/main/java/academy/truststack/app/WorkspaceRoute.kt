/*
 * Hosts the course workspace, which gets the view model itself as well as the current state. It
 * maps back, brainbox and sign-out to navigation. Back prefers a normal pop and falls back to
 * home. Sign-out leaves navigation to the callback that signOut receives.
 */
package academy.truststack.app

import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.screens.CourseWorkspaceScreen
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class WorkspaceRoute(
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
        CourseWorkspaceScreen(
            state = state,
            viewModel = viewModel,
            onBack = {
                // Nothing to pop back to: fall back to home, dropping the workspace entry
                if (!navController.popBackStack()) {
                    // popBackStack returns false when nothing was popped. One case is a workspace
                    // entry with nothing under it, and only then does this branch run.
                    navController.navigate("home") {
                        // Removing "workspace" inclusively before pushing "home" means a later
                        // back press from home cannot return here.
                        popUpTo("workspace") { inclusive = true }
                    }
                }
            },
            onOpenBrainbox = {
                navController.navigate("brainbox") { launchSingleTop = true }
            },
            onSignOut = {
                // After sign-out, clear the whole back stack and show login
                viewModel.signOut {
                    // This runs only when signOut calls its callback. popUpTo(0) inclusive empties
                    // the stack, so login becomes the only entry.
                    navController.navigate("login") { popUpTo(0) { inclusive = true } }
                }
            },
        )
    }
}
