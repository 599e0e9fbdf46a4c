/*
 * Shows the profile from the shared state. It forwards certificate checks to the view model and
 * handles sign-out the same way as the workspace route, with the whole stack cleared for login.
 */
package academy.truststack.app

import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.screens.ProfileScreen
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class ProfileRoute(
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
        // onVerifyCredential passes the screen's single argument unchanged to verifyCertificate.
        // This route does no navigation for it.
        ProfileScreen(
            state = state,
            onVerifyCredential = { viewModel.verifyCertificate(it) },
            onSignOut = {
                // After sign-out, clear the whole back stack and show login
                viewModel.signOut { navController.navigate("login") { popUpTo(0) { inclusive = true } } }
            },
        )
    }
}
