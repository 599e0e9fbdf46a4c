/*
 * The learning app's root: a plain splash while LmsViewModel makes its first load, then one NavHost
 * with a destination per route class and the bottom bar on the four tab routes.
 */
package academy.truststack.app

import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.lms.LmsPortal
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

/** The portal whose labels the bottom bar shows. */
val LocalLmsPortal = staticCompositionLocalOf { LmsPortal.TRUSTSTACK_ACADEMY }

/** A spinner until the view model's first load is done, then the learning app. */
@Composable
fun SplashScreen() {
    val viewModel: LmsViewModel = viewModel()
    val state = viewModel.uiState.collectAsState()
    if (state.value.isLoading) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
    } else {
        TrustStackLmsApp(viewModel, state)
    }
}

@Composable
fun TrustStackLmsApp(viewModel: LmsViewModel, state: State<LmsUiState>) {
    val navController = rememberNavController()
    val entry by navController.currentBackStackEntryAsState()
    val route = entry?.destination?.route
    // Each message that a screen's action leaves in toastMessage shows once, then is consumed.
    val context = LocalContext.current
    val toast = state.value.toastMessage
    LaunchedEffect(toast) {
        if (toast != null) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
            viewModel.consumeToast()
        }
    }
    // The screens pad for the system bars themselves.
    Scaffold(
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        bottomBar = {
            if (route in listOf(Routes.HOME, Routes.COURSES, Routes.BRAINBOX, Routes.PROFILE)) {
                NavigationBar { TrustStackLmsNavItems(route, navController) }
            }
        },
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = if (state.value.session != null) Routes.HOME else Routes.LOGIN,
            modifier = Modifier.padding(padding),
        ) {
            composable(Routes.LOGIN) { LoginDestination(it, viewModel, navController, state) }
            composable(Routes.HOME) { HomeRoute(viewModel, navController, state).invoke(this, it) }
            composable(Routes.COURSES) { CoursesRoute(viewModel, navController, state).invoke(this, it) }
            composable(Routes.WORKSPACE) { WorkspaceRoute(viewModel, navController, state).invoke(this, it) }
            composable(Routes.BRAINBOX) { BrainboxRoute(viewModel, navController, state).invoke(this, it) }
            composable(Routes.PROFILE) { ProfileRoute(viewModel, navController, state).invoke(this, it) }
            composable(Routes.ADMIN_DASHBOARD) { GlobalAdminDestination(it, navController, viewModel) }
        }
    }
}
