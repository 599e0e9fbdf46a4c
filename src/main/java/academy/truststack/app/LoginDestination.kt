/*
 * Connects the login screen to the view model. The busy and error flags are read from the shared
 * UI state. Both sign in and the demo entry lead to home through callbacks handed to the view
 * model.
 */
package academy.truststack.app

import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.screens.LoginScreen
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Composable
fun AnimatedContentScope.LoginDestination(
    entry: NavBackStackEntry,
    viewModel: LmsViewModel,
    navController: NavHostController,
    state: State<LmsUiState>,
) {
    LoginScreen(
        busy = state.value.isBusy,
        errorMessage = state.value.loginError,
        onClearError = viewModel::clearLoginError,
        onSignIn = { email, credential, mode ->
            viewModel.signIn(email, credential, mode) {
                // Navigation happens only when the view model invokes this callback, not directly
                // on tap.
                navController.navigate("home") {
                    // Removing login inclusively means back from home does not return to the login
                    // form.
                    popUpTo("login") { inclusive = true }
                }
            }
        },
        onTryDemo = {
            viewModel.enterFullLmsDemo {
                navController.navigate("home") {
                    popUpTo("login") { inclusive = true }
                }
            }
        },
        onAdminDashboardClick = {
            navController.navigate("admin_dashboard")
        },
    )
}
