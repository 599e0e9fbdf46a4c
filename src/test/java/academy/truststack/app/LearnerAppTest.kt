/*
 * Drives the app through MainActivity under Robolectric against a local stub server. The tests
 * cover sign-in and its error messages, the demo entry, saved sessions, the home screen and course
 * filtering, all checked by the texts the screens show. Each test instance starts its own stub and
 * points the network layer at it, clears saved learner state before launching, and afterwards
 * closes every activity it launched and then the stub.
 */
package academy.truststack.app

import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.stub.TrustStackStubServer
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The start and jobs 1-5, driven through MainActivity against the stub server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class LearnerAppTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh stub, and baseUrl is
     * set before any activity launches.
     */
    private val stub = TrustStackStubServer.start().also { TrustStackNetwork.baseUrl = it.baseUrl }

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Without this, a session or progress saved by an earlier test would be restored on launch.
     */
    @Before
    fun clear() = clearSavedLearnerState()

    /**
     * Every launched activity is recorded here so stop can close it, including the one a test
     * relaunches partway through.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After
    fun stop() {
        scenarios.forEach { it.close() }
        // Wrapped in runCatching because one test has already stopped the stub itself.
        runCatching { stub.stop() }
    }

    private fun launch() = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    /**
     * Requiring a click action picks the bottom-bar item over other nodes with the same text, such
     * as the Courses label on the home screen.
     */
    private fun tab(label: String) = compose.onNode(hasText(label) and hasClickAction())

    @Test
    fun signInLandsOnHomeWithTheLearnersCourses() {
        launch()
        compose.signIn("learner@example.test", "TSA-2026-000111")
        compose.waitForText("Welcome back, Ada Okafor")
        compose.onNodeWithText("SOC Analyst").assertExists()
        compose.onNodeWithText("Certified Data Protection Officer").assertDoesNotExist()
    }

    @Test
    fun signInErrorsShowTheirMessagesAndDemoIdsSignInLocally() {
        launch()
        compose.signIn("", "TSA-2026-000111")
        compose.waitForText("Enter your registered enrolment email.")
        compose.signIn("learner@example.test", "TSA-2026-999999")
        compose.waitForText("Invalid email or Learner ID. Please check your credentials and try again.")
        // With the stub stopped, the real credential fails with the unreachable message. The demo
        // credential right after still signs in, so the app handles it without the server.
        stub.stop()
        compose.signIn("learner@example.test", "TSA-2026-000111")
        compose.waitForText("Unable to reach", substring = true)
        compose.signIn("evaluator.student@learning-portal.example", "TSA-2026-88F4A2")
        compose.waitForText("Welcome back, Academy Showcase Learner")
    }

    @Test
    fun fullDemoOpensHomeWithAllCourses() {
        launch()
        compose.waitForText("Try Demo")
        compose.onNodeWithText("Try Demo").performClick()
        compose.waitForText("Welcome back, Authority Full LMS Demo")
        // The full demo lists four courses in the home section's header.
        compose.onNodeWithText("View all (4)").assertExists()
    }

    @Test
    fun savedSessionIsRestoredAndSignOutReturnsToLogin() {
        val first = launch()
        compose.signIn("learner@example.test", "TSA-2026-000111")
        compose.waitForText("Welcome back, Ada Okafor")
        compose.onNodeWithText("SOC Analyst").performClick()
        compose.waitForText("Mark complete", substring = true)
        // Marking a module complete creates progress for the relaunch to restore.
        compose.onNodeWithText("Mark complete", substring = true).performClick()
        compose.waitForText("✓ Completed")
        // Closing and relaunching checks that both the session and the 1/2 progress come back from
        // saved state.
        first.close()
        val second = launch()
        compose.waitForText("Welcome back, Ada Okafor")
        compose.onNodeWithText("1/2 Modules · Intermediate").assertExists()
        logOut()
        // The next learner on this device starts without the previous learner's progress, at once
        // and after a restart.
        compose.signIn("evaluator.student@learning-portal.example", "TSA-2026-88F4A2")
        compose.waitForText("Welcome back, Academy Showcase Learner")
        // The first learner's progress line must not appear for the next learner.
        compose.onNodeWithText("1/2 Modules · Intermediate").assertDoesNotExist()
        second.close()
        val scenario = launch()
        compose.waitForText("Welcome back, Academy Showcase Learner")
        compose.onNodeWithText("1/2 Modules · Intermediate").assertDoesNotExist()
        logOut()
        // Login is the only entry left: back leaves the app.
        scenario.onActivity {
            it.onBackPressedDispatcher.onBackPressed()
            assertTrue(it.isFinishing)
        }
    }

    private fun logOut() {
        tab("Profile").performClick()
        compose.waitForText("Log Out")
        compose.onNodeWithText("Log Out").performClick()
        compose.waitForText("Sign in to App")
    }

    @Test
    fun homeShowsLearnerResumeStatsCoursesAndTheBottomBar() {
        launch()
        compose.signIn("learner@example.test", "TSA-2026-000111")
        compose.waitForText("Welcome back, Ada Okafor")
        // Uses [0] because some of these texts can appear more than once, and the check needs only
        // one match.
        listOf("TSA-2026-000111", "CONTINUE LEARNING", "Module 1 · ISMS Scope", "Courses", "Modules", "0/2 Modules · Intermediate", "Ask Brainbox")
            .forEach { compose.onAllNodes(hasText(it))[0].assertExists() }
        tab("Courses").performClick()
        compose.waitForText("My Enrolled Courses")
        tab("Home").performClick()
        compose.waitForText("Ask Brainbox")
        compose.onNodeWithText("Ask Brainbox").performClick()
        compose.waitForText("Quiz Me")
        // Opening this screen from the home banner also moves the bottom-bar selection to its tab.
        tab("Brainbox").assertIsSelected()
        // Home is reached from a screen that the banner opened after tabs saved their state.
        tab("Home").performClick()
        compose.waitForText("SOC Analyst")
        compose.onNodeWithText("SOC Analyst").performClick()
        compose.waitForText("Log Triage", substring = true)
    }

    @Test
    fun coursesSearchAndChipsFilterAndOpenACourse() {
        launch()
        compose.waitForText("Try Demo")
        compose.onNodeWithText("Try Demo").performClick()
        compose.waitForText("View all (4)")
        compose.onNodeWithText("View all (4)").performClick()
        compose.waitForText("4 courses")
        // The search field is the only node with a set-text action here. The count text is matched
        // literally, including "1 courses".
        compose.onNode(hasSetTextAction()).performTextReplacement("soc")
        compose.waitForText("1 courses")
        compose.onNodeWithText("SOC Analyst").assertExists()
        // The search is cleared so the chip alone filters the list.
        compose.onNode(hasSetTextAction()).performTextReplacement("")
        compose.onNodeWithText("Executive & Audit").performClick()
        compose.onNodeWithText("Executive & Audit").assertIsSelected()
        compose.waitForText("2 courses")
        compose.onNodeWithText("SOC Analyst").assertDoesNotExist()
        compose.onNodeWithText("Certified Data Protection Officer").performClick()
        compose.waitForText("Lawful Basis", substring = true)
    }
}
