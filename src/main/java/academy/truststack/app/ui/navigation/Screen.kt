/*
 * Closed set of navigation destinations, each pairing a route string with a display title; because
 * the class is sealed, a when over Screen can be exhaustive.
 */
package academy.truststack.app.ui.navigation

sealed class Screen(val route: String, val title: String) {
    object Dashboard : Screen("dashboard", "Dashboard")
    object StudyGuides : Screen("study_guides", "Study Notes")
    object Assessment : Screen("assessment", "Final Exam")
    object Verify : Screen("verify", "Verify")
    object Login : Screen("login", "Sign In")
}
