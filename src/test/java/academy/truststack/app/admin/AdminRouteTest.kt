/*
 * Drives the whole app from its launch screen through admin sign-in to the founder console and on
 * into the LMS demo, against a stub server. The stub starts while the test object is built, and
 * its base URL goes into TrustStackNetwork before the compose rule launches MainActivity, so the
 * activity's first requests reach the stub. The @After method stops the stub.
 */
package academy.truststack.app.admin

import academy.truststack.app.MainActivity
import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.waitForText
import academy.truststack.stub.TrustStackStubServer
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** admin_dashboard as the app reaches it: from login to the console, then into the LMS demo. */
@RunWith(RobolectricTestRunner::class)
class AdminRouteTest {
    private val stub = TrustStackStubServer.start().also { TrustStackNetwork.baseUrl = it.baseUrl }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @After fun stop() = stub.stop()

    @Test
    fun loginOpensTheConsoleWhichEntersTheLmsDemo() {
        compose.waitForText("Sign in to App")
        // The Global Admin entry sits below the visible area, so it is scrolled into view before
        // the click.
        compose.onNodeWithText("Global Admin").performScrollTo().performClick()
        compose.waitForText("Sign in with Google")
        compose.onNodeWithText("Admin email").performTextInput("admin@example.test")
        compose.onNodeWithText("Password").performTextInput("Admin-Pass-2026")
        compose.onNodeWithText("Sign in").performClick()
        // Console text appears only after the stub accepts the credentials, so this wait also
        // proves the sign-in request succeeded.
        compose.waitForText("Founder console")
        compose.onNodeWithText("LMS demo").performClick()
        // "Resume" serves as the sign that the LMS demo opened.
        compose.waitForText("Resume")
    }
}
