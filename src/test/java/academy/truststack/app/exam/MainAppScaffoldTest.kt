/*
 * Drives the Compose MainAppScaffold under Robolectric and checks what each screen shows after
 * clicks, text entry and main-looper time. Most tests run against TrustStackStubServer, which
 * startStub launches and sets as the base URL before any content is shown. One exam test instead
 * points TrustStackNetwork at a MockWebServer with two queued replies. Signing in goes straight
 * through TrustStackRepository, and later screens use the session it leaves in TrustStackNetwork.
 * The exam countdown advances with main-looper time, so timing checks pair an idle call with the
 * expected clock text.
 */
package academy.truststack.app.exam

import academy.truststack.app.MainAppScaffold
import academy.truststack.app.waitForText
import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.data.repository.TrustStackRepository
import academy.truststack.app.ui.theme.TrustStackAcademyTheme
import academy.truststack.stub.TrustStackStubServer
import android.Manifest
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Instant
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainAppScaffoldTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private lateinit var stub: TrustStackStubServer

    @Before fun startStub() {
        stub = TrustStackStubServer.start()
        // Set before show(), since the screens fetch from this base URL once composed.
        TrustStackNetwork.baseUrl = stub.baseUrl
    }

    @After fun stopStub() = stub.stop()

    private fun signInEligibleLearner() = runBlocking {
        // Uses the stub's fixture learner who is eligible for the final exam; getOrThrow fails the
        // test if the stub refuses the login.
        TrustStackRepository().login("cf.ready@example.test", "CF-2026-7310").getOrThrow()
    }

    private fun show() = compose.setContent { TrustStackAcademyTheme { MainAppScaffold() } }

    /**
     * onNode needs exactly one scrollable node on screen. Scrolling it to the text makes
     * off-screen rows exist before onNodeWithText looks for them.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    @Test
    fun dashboardShortcutsOpenVerifyAndTheExam() {
        show()
        compose.onNodeWithText("Verify a Certificate").performClick()
        compose.waitForText("Lookup Credential")
        compose.onNodeWithContentDescription("Back").performClick()
        // Signed out, the exam shows the server's refusal and a retry.
        compose.onNodeWithText("Final Assessment").performClick()
        compose.waitForText("Retry")
    }

    @Test
    fun studyNotesTabListsTheNotes() {
        show()
        compose.onNodeWithText("Guides").performClick()
        compose.waitForText("Hardware basics")
    }

    @Test
    fun examStartsAutosavesEachAnswerAndSubmitsForAResult() {
        signInEligibleLearner()
        show()
        compose.onNodeWithText("Exam").performClick()
        compose.waitForText("✓ Capstone ready")
        compose.onNodeWithText("🚀 Start Final Assessment").performScrollTo().performClick()
        compose.waitForText("QUESTION 1")
        // The attempt opens at thirty minutes, and one idled second of main-looper time takes the
        // clock down by one second.
        compose.onNodeWithText("⏱ 30:00").assertExists()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        compose.onNodeWithText("⏱ 29:59").assertExists()

        // Answers go in question order. The test expects a 100% score, so each must match the
        // stub's correct option.
        val correct = listOf(
            "CPU", "Keyboard", "Manages the hardware and runs programs", ".pdf", "The connection is encrypted (HTTPS)",
            "t7#Qp!9vL2&x", "A fake message that tricks you into giving data", "Adds the values in A1 to A3",
            "Regular backups in two separate places", "A clear subject line"
        )
        correct.forEach { scrollTo(it); compose.onNodeWithText(it).performClick() }
        // Every answer reached the server's copy of the attempt before submitting.
        compose.waitUntil(10_000) {
            runBlocking { TrustStackRepository().getAssessmentStatus() }.getOrNull()?.attempt?.answers?.size == 10
        }
        scrollTo("✓ Submit Assessment")
        compose.onNodeWithText("✓ Submit Assessment").performClick()
        compose.waitForText("Assessment passed")
        compose.onNodeWithText("Score: 100%").assertExists()
    }

    @Test
    fun aResumedAttemptKeepsItsDeadlineAndIsSubmittedWhenTimeRunsOut() {
        val server = MockWebServer()
        // startedAt is set 1800 seconds before the deadline, so the attempt looks 1709 seconds old
        // with 91 left. The clock then shows 01:31 or 01:30, which the 01: prefix match allows.
        val deadline = Instant.now().plusSeconds(91)
        server.enqueue(MockResponse().setBody(
            """{"config":{"version":"v1","status":"open","availabilityMode":"on_eligibility","questionCount":1,"durationSeconds":1800,"maxAttempts":3},
               "eligibility":{"eligible":true},"attempt":{"id":"ATT-9","status":"in_progress","startedAt":"${deadline.minusSeconds(1800)}",
               "deadlineAt":"$deadline","questions":[{"position":1,"questionId":"q1","moduleId":"1","question":"Which part computes?","options":["CPU","Mouse"]}],
               "answers":{"q1":1}}}"""))
        // Replies are served in order: first the status with the resumed attempt, then the submit
        // result.
        server.enqueue(MockResponse().setBody("""{"result":{"status":"submitted","score":0,"passed":false}}"""))
        // Overrides the stub's base URL for this test only; the stub is still stopped in stopStub.
        TrustStackNetwork.baseUrl = server.url("/").toString()
        show()
        compose.onNodeWithText("Exam").performClick()
        compose.waitForText("⏱ 01:", substring = true)
        // 95 seconds passes the 91-second deadline, so the app submits on its own.
        ShadowLooper.idleMainLooper(95, TimeUnit.SECONDS)
        compose.waitForText("Assessment not passed")
        // Discards the status request, so the next take is the submit.
        server.takeRequest()
        val submitted = server.takeRequest()
        assertEquals("/api/computer-fundamentals/final/submit", submitted.path)
        // The submit carries the answers the resumed attempt already held.
        assertTrue(submitted.body.readUtf8().contains("\"answers\":{\"q1\":1}"))
        server.shutdown()
    }

    @Test
    fun verifyByIdShowsTheRecordOrTheMissingId() {
        show()
        compose.onNodeWithText("Verify").performClick()
        // The id is typed in lower case, but the clearance below finds the field by its upper-case
        // text, so the field shows it upper-cased.
        compose.onNodeWithText("Certificate ID").performTextInput("ts-20260115-00000111")
        compose.onNodeWithText("Verify ID").performClick()
        compose.waitForText("✓ Valid certificate")
        compose.onNodeWithText("Holder: Ada Okafor").assertExists()

        compose.onNodeWithText("TS-20260115-00000111").performTextClearance()
        compose.onNodeWithText("Certificate ID").performTextInput("TS-00000000-00000000")
        compose.onNodeWithText("Verify ID").performClick()
        // An unknown id shows a message naming it, and the earlier valid result is gone.
        compose.waitForText("No certificate record matches TS-00000000-00000000", substring = true)
        compose.onNodeWithText("✓ Valid certificate").assertDoesNotExist()
    }

    @Test
    fun scanQrAsksForTheCameraThenVerifiesTheScannedId() {
        show()
        compose.onNodeWithText("Verify").performClick()
        compose.onNodeWithText("Scan QR").performClick()
        compose.waitForIdle()
        // Without the permission, the first tap asks for the camera and nothing else.
        val asked = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())

        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.CAMERA)
        // Once the permission is granted, the same tap opens the code entry, whose Use code button
        // runs the same verification.
        compose.onNodeWithText("Scan QR").performClick()
        compose.onNodeWithText("Code").performTextInput("TS-20260115-00000111")
        compose.onNodeWithText("Use code").performClick()
        compose.waitForText("✓ Valid certificate")
        // onAllNodes tolerates the holder line appearing more than once, where onNodeWithText
        // would fail on a second match.
        assertTrue(compose.onAllNodes(hasText("Holder: Ada Okafor")).fetchSemanticsNodes().isNotEmpty())
    }
}
