/*
 * Tests the profile route in a NavHost that also has a plain "login" destination, with StubSession
 * supplying the stub, the view model and a signed-in learner. The tests cover certificate
 * verification for found, revoked and unknown IDs, plus the completion certificate preview and
 * logout. Each check reads either the rendered text or the view model's uiState directly.
 */
package academy.truststack.app.brainprof

import academy.truststack.app.ProfileRoute
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var s: StubSession

    @Before
    fun showProfile() {
        s = StubSession(compose)
        compose.setContent {
            val nav = rememberNavController()
            val state = s.vm.uiState.collectAsState()
            NavHost(nav, "profile") {
                composable("profile") { ProfileRoute(s.vm, nav, state).invoke(this, it) }
                composable("login") { Text("Login screen") }
            }
        }
        s.signIn()
    }

    @After
    fun stop() = s.stub.stop()

    @Test
    fun verifiesAKnownCertificateAndReportsARevokedAndAnUnknownOne() {
        // The verify form sits below the fold, so the scrollable container is scrolled to it
        // first.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Verify Certificate"))
        // The lowercase prefix still resolves to a record, so the lookup does not depend on letter
        // case. performTextReplacement clears the previous ID first.
        compose.onNode(hasSetTextAction()).performTextReplacement("ts-20260115-00000111")
        compose.onNodeWithText("Verify Certificate").performClick()
        s.waitForText("Holder: Ada Okafor")
        compose.onNodeWithText("Course: ISO/IEC 27001 Lead Implementer").assertExists()

        // A revoked record is found but not valid: the red card names its status.
        compose.onNode(hasSetTextAction()).performTextReplacement("TS-20250301-00000999")
        compose.onNodeWithText("Verify Certificate").performClick()
        s.waitForText("Certificate revoked: TS-20250301-00000999")
        // A revoked record comes back with valid false even though it was found. The !! fails the
        // test if no result was stored.
        assertFalse(s.vm.uiState.value.verificationResult!!.valid)
        // The holder line is shown only for a valid certificate.
        compose.onNodeWithText("Holder: Kemi Ade").assertDoesNotExist()

        compose.onNode(hasSetTextAction()).performTextReplacement("TS-20990101-00000000")
        compose.onNodeWithText("Verify Certificate").performClick()
        s.waitForText("Certificate not found")
        // The not-found message repeats the ID that was searched.
        compose.onNodeWithText("No certificate record matches TS-20990101-00000000.").assertExists()
    }

    @Test
    fun previewsACompletedCourseCertificateThenSignsOut() {
        // first throws if the fixture has no iso-27001 course.
        val iso = s.vm.uiState.value.courses.first { it.slug == "iso-27001" }
        // Calls toggleModuleComplete for every module of the course so the preview button becomes
        // available.
        iso.modules.forEach { s.vm.toggleModuleComplete(iso.slug, it.id) }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Preview certificate"))
        compose.onNodeWithText("Preview certificate").performClick()
        compose.onNodeWithText("CERTIFICATE OF COMPLETION").assertIsDisplayed()
        compose.onNodeWithText("Learner ID: TSA-2026-000111").assertIsDisplayed()
        compose.onNodeWithText("Close").performClick()
        // Close has to remove the certificate overlay entirely.
        compose.onNodeWithText("CERTIFICATE OF COMPLETION").assertDoesNotExist()

        compose.onNodeWithText("Log Out").performClick()
        s.waitForText("Login screen")
        // Logging out both navigates to the login destination and clears the session in the view
        // model.
        assertNull(s.vm.uiState.value.session)
    }
}
