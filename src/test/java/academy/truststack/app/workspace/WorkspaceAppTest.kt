/*
 * Launches MainActivity on a 400 by 1600 dp screen against TrustStackStubServer and checks results
 * that leave the workspace. These are a toast after a practice submission, and the stub's stored
 * quiz score after a module quiz. Saved learner state is cleared before each launch, so every test
 * starts without an earlier session. The quiz test reads the stub's progress directly through
 * TrustStackNetwork.api and waits until the app's sync has changed it.
 */
package academy.truststack.app.workspace

import academy.truststack.app.MainActivity
import academy.truststack.app.clearSavedLearnerState
import academy.truststack.app.openFacet
import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.signIn
import academy.truststack.app.waitForText
import academy.truststack.stub.TrustStackStubServer
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Workspace jobs whose result crosses the app's root: its messages, and the server's quiz record. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class WorkspaceAppTest {
    /**
     * Started in the field initializer, so the base URL points at the stub before the activity
     * launches; stop() closes the activity before stopping the stub.
     */
    private val stub = TrustStackStubServer.start().also { TrustStackNetwork.baseUrl = it.baseUrl }

    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun launch() {
        // Cleared before launch so the activity cannot pick up a previous test's session.
        clearSavedLearnerState()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun stop() {
        scenario.close()
        stub.stop()
    }

    private fun openCourse(title: String) {
        compose.waitForText(title)
        // Requiring a click action picks the course card among nodes showing the title, since
        // onNode accepts only one match. The module header then confirms the course opened.
        compose.onNode(hasText(title) and hasClickAction()).performClick()
        compose.waitForText("MODULE 01 OF", substring = true)
    }

    @Test
    fun submittingADeliverableShowsItsMessage() {
        compose.waitForText("Try Demo")
        compose.onNodeWithText("Try Demo").performClick()
        openCourse("ISO 27001 Lead Implementer")
        compose.openFacet("Practice")
        compose.onNodeWithText("Your response").performTextInput("Scope the payroll system")
        compose.onNodeWithText("Submit deliverable").performClick()
        // Polls for up to five seconds, since the toast only appears once the save completes.
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Deliverable saved to your learner profile." }
    }

    @Test
    fun aWrongModuleQuizAnswerIsRecordedAsZero() {
        compose.signIn("cf.learner@example.test", "TSA-2026-000222")
        openCourse("Computer Fundamentals for Cybersecurity")
        compose.openFacet("Quiz")
        // RAM is the chosen wrong option, so the recorded score is expected to be 0.
        compose.onNodeWithText("RAM").performClick()
        compose.onNodeWithText("Submit Knowledge Check (1/1)").performClick()
        // The fixture's module 1 score is 80 until the app's sync reaches the server.
        fun serverScore() = runBlocking { TrustStackNetwork.api.getCfProgress().body()!! }.getAsJsonArray("progress")
            .map { it.asJsonObject }.first { it.get("module_id").asString == "1" }.get("score").asInt
        compose.waitUntil(5_000) { serverScore() != 80 }
        assertEquals(0, serverScore())
        // The refresh after the sync puts the server's record in place of the local one.
        compose.waitForText("Last recorded score: 0%")
    }
}
