/*
 * The learning portal the app shows and the bottom bar's labels for it.
 */
package academy.truststack.app.ui.lms

enum class LmsPortal { TRUSTSTACK_ACADEMY }

class LmsStrings(val portal: LmsPortal) {
    val home = "Home"
    val courses = "Courses"
    val brainbox = "Brainbox"
    val profile = "Profile"
}
