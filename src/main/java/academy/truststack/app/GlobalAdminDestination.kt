/*
 * Hosts the global admin screen and handles its back and demo actions.
 */
package academy.truststack.app

import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.screens.GlobalAdminScreen
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

@Composable
fun AnimatedContentScope.GlobalAdminDestination(
    entry: NavBackStackEntry,
    navController: NavHostController,
    viewModel: LmsViewModel,
) {
    GlobalAdminScreen(
        onBack = {
            if (!navController.popBackStack()) {
                // popBackStack returns false when nothing was popped. In that case login is opened
                // with an inclusive pop, so back still leads somewhere.
                navController.navigate("login") {
                    popUpTo(0) { inclusive = true }
                }
            }
        },
        onEnterLmsDemo = {
            viewModel.enterFullLmsDemo {
                navController.navigate("home") {
                    // Uses the same inclusive pop as the back fallback, so both exits from this
                    // screen leave the same stack before pushing their destination.
                    popUpTo(0) { inclusive = true }
                }
            }
        },
    )
}
