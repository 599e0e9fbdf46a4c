/*
 * Shows the course list from the shared state and, when a course is picked, tells the view model
 * to open it at index 0 and then moves to the workspace route.
 */
package academy.truststack.app

import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.screens.CoursesScreen
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class CoursesRoute(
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
        // Unlike the home route's resume, which passes an index from the screen, this callback
        // always passes 0. The view model is updated before navigation starts.
        CoursesScreen(
            state = state,
            onOpenCourse = { slug ->
                viewModel.openCourse(slug, 0)
                navController.navigate("workspace")
            },
        )
    }
}
