/*
 * Tests the BrainBox chat route inside a small NavHost whose start destination is BrainboxRoute,
 * with a plain "workspace" text destination as the back target. StubSession supplies the stub
 * server, the LmsViewModel and a signed-in learner. The route collects its state from the same
 * view model the assertions read directly, so UI and state checks see one source.
 */
package academy.truststack.app.brainprof

import academy.truststack.app.BrainboxRoute
import academy.truststack.app.data.remote.TrustStackNetwork
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrainboxScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private lateinit var s: StubSession

    @Before
    fun showBrainbox() {
        // StubSession points the network at the stub and builds the view model before any content
        // is set.
        s = StubSession(compose)
        compose.setContent {
            val nav = rememberNavController()
            val state = s.vm.uiState.collectAsState()
            NavHost(nav, "brainbox") {
                // BrainboxRoute returns the destination's content lambda, which is invoked here
                // with the NavHost's animated scope and back stack entry.
                composable("brainbox") { BrainboxRoute(s.vm, nav, state).invoke(this, it) }
                composable("workspace") { Text("Workspace screen") }
            }
        }
        // Sign-in comes after setContent because it first waits for the view model's initial load.
        s.signIn()
    }

    @After
    fun stop() = s.stub.stop()

    @Test
    fun quickPromptAndTypedQuestionAreAnsweredInTheirMode() {
        compose.onNodeWithText("Summarise Module").performClick()
        s.waitForText("Summary of ISMS Scope:")
        // The only field with a set-text action is the chat input.
        compose.onNode(hasSetTextAction()).performTextInput("What is the scope?")
        // The IME action is what sends the typed question.
        compose.onNode(hasSetTextAction()).performImeAction()
        // The question shows up as a chat line straight away, before the stub replies.
        compose.onNodeWithText("What is the scope?").assertIsDisplayed()
        s.waitForText("You asked: \"What is the scope?\". In ISMS Scope")
    }

    @Test
    fun blankSendsNothingRefusalShowsMessageAndBackOpensWorkspace() {
        // The message count is recorded so the blank send can be checked against the view model
        // rather than the screen.
        val before = s.vm.uiState.value.brainboxMessages.size
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitForIdle()
        // Whitespace-only input must leave the message list unchanged.
        assertEquals(before, s.vm.uiState.value.brainboxMessages.size)

        TrustStackNetwork.clearAuth() // the API now refuses the question
        compose.onNodeWithText("Quiz Me").performClick()
        // The API's refusal surfaces as a chat message, not as a crash or a silent failure.
        s.waitForText("Sign in to ask BrainBox AI.")

        // The back button has to navigate to the workspace destination.
        compose.onNodeWithContentDescription("Back to workspace").performClick()
        compose.onNodeWithText("Workspace screen").assertIsDisplayed()
    }
}
