/*
 * Defines the two workspaces offered at login, each with a display label.
 */
package academy.truststack.app.ui.screens

enum class LoginWorkspace(val label: String) {
    FULL_LMS_DEMO("Full LMS Demo"),
    GLOBAL_ADMIN("Global Admin")
}
