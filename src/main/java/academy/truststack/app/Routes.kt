/*
 * Collects the destination names as constants. The route classes navigate using the same literal
 * strings.
 */
package academy.truststack.app

internal object Routes {
    const val LOGIN = "login"
    const val HOME = "home"
    const val COURSES = "courses"
    const val WORKSPACE = "workspace"
    const val BRAINBOX = "brainbox"
    const val PROFILE = "profile"
    const val ADMIN_DASHBOARD = "admin_dashboard"
}
