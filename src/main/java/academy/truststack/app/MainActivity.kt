/*
 * Sets up the app's Compose UI and its tab navigation. The activity fills the window with a themed
 * surface showing SplashScreen. MainAppScaffold pairs a four-item bottom bar with a NavHost that
 * maps the same four Screen routes to their screens. Both share one NavController: the bar reads
 * the current route from it to mark the selected tab, and the bar and the screens' callbacks push
 * or pop entries on it.
 */
package academy.truststack.app

import academy.truststack.app.ui.theme.TrustStackAcademyTheme
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import academy.truststack.app.ui.navigation.Screen
import academy.truststack.app.ui.screens.assessment.FinalAssessmentScreen
import academy.truststack.app.ui.screens.dashboard.DashboardScreen
import academy.truststack.app.ui.screens.guides.StudyGuidesScreen
import academy.truststack.app.ui.screens.verify.CertificateVerifyScreen
import academy.truststack.app.ui.theme.TrustCyan
import academy.truststack.app.ui.theme.TrustNavyDark
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

/**
 * Entry activity that only installs Compose content and holds no state of its own.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Wraps everything in TrustStackAcademyTheme so MaterialTheme.colorScheme below resolves
        // to the app's palette.
        setContent {
            TrustStackAcademyTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.surface
                ) {
                    // The surface's only content is SplashScreen, so MainAppScaffold is not shown
                    // from here.
                    SplashScreen()
                }
            }
        }
    }
}

/**
 * Builds the bar and the NavHost around a single remembered NavController, so both act on the same
 * back stack.
 */
@Composable
fun MainAppScaffold() {
    val navController = rememberNavController()
    // Observed as State, so every navigation recomposes the bar and the selected flags follow the
    // new top entry.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // Null until the graph has a current entry; null equals no route, so no tab is marked selected
    // then.
    val currentRoute = navBackStackEntry?.destination?.route

    // The content lambda's paddingValues go to the NavHost so screens are not drawn under the
    // bottom bar.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            NavigationBar(containerColor = TrustNavyDark) {
                // Each item sets indicatorColor to the bar's own container colour, so a selected
                // tab is marked only by cyan icon and label.
                NavigationBarItem(
                    selected = currentRoute == Screen.Dashboard.route,
                    onClick = {
                        if (currentRoute != Screen.Dashboard.route) {
                            // Tapping Dashboard while it is not current clears the stack down to
                            // and including the existing Dashboard entry, then pushes a fresh one,
                            // e.g. Dashboard→Guides→Exam becomes just Dashboard.
                            navController.navigate(Screen.Dashboard.route) {
                                popUpTo(Screen.Dashboard.route) { inclusive = true }
                            }
                        }
                    },
                    icon = { Icon(Icons.Filled.Home, contentDescription = "Dashboard") },
                    label = { Text("Dashboard") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = TrustCyan,
                        selectedTextColor = TrustCyan,
                        indicatorColor = TrustNavyDark
                    )
                )

                NavigationBarItem(
                    selected = currentRoute == Screen.StudyGuides.route,
                    onClick = {
                        if (currentRoute != Screen.StudyGuides.route) {
                            // Unlike Dashboard there is no popUpTo, so tab taps pile up; the guard
                            // only blocks re-pushing the current route, e.g. Guides→Exam→Guides
                            // leaves two Guides entries.
                            navController.navigate(Screen.StudyGuides.route)
                        }
                    },
                    icon = { Icon(Icons.Filled.Book, contentDescription = "Guides") },
                    label = { Text("Guides") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = TrustCyan,
                        selectedTextColor = TrustCyan,
                        indicatorColor = TrustNavyDark
                    )
                )

                NavigationBarItem(
                    selected = currentRoute == Screen.Assessment.route,
                    onClick = {
                        if (currentRoute != Screen.Assessment.route) {
                            // Same push-only rule as Guides, so Back retraces the tabs visited in
                            // order.
                            navController.navigate(Screen.Assessment.route)
                        }
                    },
                    icon = { Icon(Icons.Filled.Quiz, contentDescription = "Exam") },
                    label = { Text("Exam") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = TrustCyan,
                        selectedTextColor = TrustCyan,
                        indicatorColor = TrustNavyDark
                    )
                )

                NavigationBarItem(
                    selected = currentRoute == Screen.Verify.route,
                    onClick = {
                        if (currentRoute != Screen.Verify.route) {
                            // Same push-only rule; Verify is also reachable from the Dashboard
                            // callback below.
                            navController.navigate(Screen.Verify.route)
                        }
                    },
                    icon = { Icon(Icons.Filled.VerifiedUser, contentDescription = "Verify") },
                    label = { Text("Verify") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = TrustCyan,
                        selectedTextColor = TrustCyan,
                        indicatorColor = TrustNavyDark
                    )
                )
            }
        }
    ) { paddingValues ->
        NavHost(
            navController = navController,
            startDestination = Screen.Dashboard.route,
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // Start destination, so it sits at the bottom of the stack until a Dashboard tap
            // replaces it.
            composable(Screen.Dashboard.route) {
                // These callbacks navigate without checking the current route and push on top of
                // Dashboard.
                DashboardScreen(
                    onAssessmentClick = { navController.navigate(Screen.Assessment.route) },
                    onVerifyClick = { navController.navigate(Screen.Verify.route) }
                )
            }
            composable(Screen.StudyGuides.route) {
                // onBack pops the top entry, returning to whichever screen was visited before this
                // one.
                StudyGuidesScreen(onBack = { navController.popBackStack() })
            }
            composable(Screen.Assessment.route) {
                FinalAssessmentScreen(onBack = { navController.popBackStack() })
            }
            composable(Screen.Verify.route) {
                CertificateVerifyScreen(onBack = { navController.popBackStack() })
            }
        }
    }
}
