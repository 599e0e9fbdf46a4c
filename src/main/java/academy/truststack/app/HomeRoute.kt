/*
 * Draws the home screen from the shared view model state and turns its four callbacks into
 * navigation. Resume first gives the view model a course slug and index, then moves to the
 * workspace. Courses, brainbox and profile use single-top navigation.
 */
package academy.truststack.app

import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.screens.HomeScreen
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class HomeRoute(
    private val viewModel: LmsViewModel,
    private val navController: NavHostController,
    private val stateDelegate: State<LmsUiState>,
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Reading the State through a delegate inside a composable subscribes this function, so it
        // recomposes with each new LmsUiState.
        val state by stateDelegate
        // Resume calls openCourse before navigating, so the view model has the slug and index
        // before the workspace route shows.
        HomeScreen(
            state = state,
            onOpenCourse = { slug, idx ->
                viewModel.openCourse(slug, idx)
                navController.navigate("workspace")
            },
            onOpenAllCourses = { navController.navigate("courses") { launchSingleTop = true } },
            onOpenBrainbox = { navController.navigate("brainbox") { launchSingleTop = true } },
            onOpenProfile = { navController.navigate("profile") { launchSingleTop = true } },
        )
    }
}
