/*
 * Drives the course workspace screen under Robolectric against a real LmsViewModel, with the app's
 * network pointed at a local MockWebServer that answers with empty JSON objects. Each test first
 * calls open(), which builds the view model, waits for its first load, enters a demo session,
 * opens the iso-27001 course and sets Compose content bound to uiState. The test then clicks
 * through one facet and checks both the visible text and what uiState recorded, such as module
 * progress, discussions or the active facet. Links are checked through the ACTION_VIEW intents
 * Robolectric captured, and copied commands through the system clipboard.
 */
package academy.truststack.app.workspace

import academy.truststack.app.idleMainLooperUntil
import academy.truststack.app.openFacet
import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.screens.CourseWorkspaceScreen
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Each facet job of the course workspace, from the screen with the real view model (full LMS demo). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class WorkspaceScreenTest {
    /**
     * Hosts the screen in a plain ComponentActivity, and open() supplies the content later with
     * setContent.
     */
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets its own server
     * on its own port.
     */
    private val server = MockWebServer()
    /**
     * Only open() assigns this, so record() and the state assertions must run after open().
     */
    private lateinit var vm: LmsViewModel
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start()
        // MockWebServer gives out queued responses one per request, in order, so these fifty
        // identical bodies are all this test's requests can be answered with.
        repeat(50) { server.enqueue(MockResponse().setBody("{}")) }
        // url() needs the port bound by start(), and this must be set before open() creates the
        // view model so its calls reach the mock server.
        TrustStackNetwork.baseUrl = server.url("/").toString()
    }

    /**
     * Shutting the server down after each test frees its port before the next test starts a new
     * server.
     */
    @After
    fun tearDown() = server.shutdown()

    private fun idleUntil(done: () -> Boolean) = idleMainLooperUntil(done = done)

    /** Signs in with the full LMS demo (or the ISO preview), opens iso-27001 and shows the workspace. */
    private fun open(preview: Boolean = false) {
        // The order matters: the demo is entered only after the initial load reports isLoading
        // false, and the course is opened only after a session exists.
        vm = LmsViewModel(app)
        idleUntil { !vm.uiState.value.isLoading }
        // The preview is the restricted ISO demo, where later modules and the E-Book are locked
        // (see lockedModuleCardInThePreview and ebookIsLockedWhenNotEnrolled).
        if (preview) vm.enterIsoDemoPreview {} else vm.enterFullLmsDemo {}
        idleUntil { vm.uiState.value.session != null }
        vm.openCourse("iso-27001")
        compose.setContent {
            // Collecting uiState recomposes the screen on every view model change, so clicks that
            // update state show up in the next assertion.
            val s by vm.uiState.collectAsState()
            CourseWorkspaceScreen(s, vm, {}, {}, {})
        }
    }

    /**
     * Defaults to module "1", the module these tests leave active when they read progress.
     */
    private fun record(moduleId: String = "1") = vm.uiState.value.moduleProgress("iso-27001", moduleId)

    /**
     * nextStartedActivity removes the intent from Robolectric's queue, so each call sees a given
     * intent only once; the result is null if nothing was started or the action is not
     * ACTION_VIEW.
     */
    private fun lastViewedUrl(): String? = shadowOf(app).nextStartedActivity
        ?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    @Test
    fun topBarProgressAndModuleCardToggleAndStep() {
        open()
        compose.onNodeWithText("0%").assertExists()
        compose.onNodeWithText("MODULE 01 OF 02").assertExists()
        // Completing one of the course's two modules moves the top bar from 0% to 50%.
        compose.onNodeWithText("Mark complete", substring = true).performClick()
        compose.onNodeWithText("✓ Completed").assertExists()
        compose.onNodeWithText("50%").assertExists()
        compose.onNodeWithText("Next").performClick()
        compose.onNodeWithText("MODULE 02 OF 02").assertExists()
        compose.onNodeWithText("Prev").performClick()
        compose.onNodeWithText("MODULE 01 OF 02").assertExists()
    }

    @Test
    fun moduleSheetSelectsAModule() {
        open()
        compose.onNodeWithText("Struct").performClick()
        // activeModuleIndex is zero-based, so the second module gives 1, shown as MODULE 02.
        compose.onNodeWithText("2. Risk Assessment").performClick()
        compose.onNodeWithText("MODULE 02 OF 02").assertExists()
        assertEquals(1, vm.uiState.value.activeModuleIndex)
    }

    @Test
    fun lockedModuleCardInThePreview() {
        open(preview = true)
        // In the preview the Next button carries a lock and shows the locked card instead of
        // moving on; the escape button then leaves the index at 0.
        compose.onNodeWithText("Next 🔒").performClick()
        compose.onNodeWithText("🔒 LOCKED IN THIS PREVIEW").assertExists()
        compose.onNodeWithText("Continue with the open content").performClick()
        assertEquals(0, vm.uiState.value.activeModuleIndex)
    }

    @Test
    fun overviewShowsSummaryAndConcepts() {
        open()
        compose.onNodeWithText("OVERVIEW · 50 mins").assertExists()
        compose.onNodeWithText("Scope: The boundary of the ISMS.").assertExists()
    }

    @Test
    fun videoListsChaptersAndOpensTheUrl() {
        open()
        compose.openFacet("Video")
        compose.onNodeWithText("Intro").assertExists()
        compose.onNodeWithText("Watch video").performClick()
        assertEquals("https://learning-portal.example/media/1", lastViewedUrl())
    }

    @Test
    fun visualDrawsTheConcepts() {
        open()
        compose.openFacet("Visual")
        compose.onNodeWithText("Interested party").assertExists()
    }

    @Test
    fun ebookRendersMarkdownAndBookmarksOffline() {
        open()
        compose.openFacet("E-Book")
        compose.onNodeWithText("Scope: The boundary of the ISMS.").assertExists()
        compose.onNodeWithText("Save offline").performClick()
        compose.onNodeWithText("Saved offline ✓").assertExists()
        assertTrue(record().offlineSaved)
    }

    @Test
    fun ebookIsLockedWhenNotEnrolled() {
        open(preview = true)
        compose.openFacet("E-Book")
        compose.onNodeWithText("Continue with the open content").performClick()
        // A locked facet falls back to the overview facet, not to the previous one.
        assertEquals("overview", vm.uiState.value.activeFacet.id)
    }

    @Test
    fun practiceSubmitsTheDeliverable() {
        open()
        compose.openFacet("Practice")
        compose.onNodeWithText("Your response").performTextInput("Scope the payroll system")
        compose.onNodeWithText("Submit deliverable").performClick()
        compose.onNodeWithText("✓ Deliverable submitted").assertExists()
        assertEquals("Scope the payroll system", record().practiceDraft)
    }

    @Test
    fun labTicksStepsAndCopiesACommand() {
        open()
        compose.openFacet("Practice")
        // The first toggleable node is the first lab step, and it is recorded as 1, not 0, in
        // labStepsDone.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        compose.onNodeWithText("1/2 steps done").assertExists()
        assertEquals(setOf(1), record().labStepsDone)
        compose.onAllNodesWithText("Copy").onFirst().performClick()
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("ls /etc", clip.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun quizIsScoredAndRecorded() {
        open()
        compose.openFacet("Quiz")
        compose.onNodeWithText("The ISMS boundary").performClick()
        // The module has one question, so one right answer gives 1/1 and a score of 100, which
        // also marks the module completed.
        compose.onNodeWithText("Submit Knowledge Check (1/1)").performClick()
        compose.onNodeWithText("Score: 100% · Passed & Synced!").assertExists()
        assertEquals(100, record().quizScore)
        assertTrue(record().completed)
    }

    @Test
    fun flashcardsFlipAndStep() {
        open()
        compose.openFacet("Flashcards")
        compose.onNodeWithText("Scope").performClick()
        compose.onNodeWithText("The boundary of the ISMS.").assertExists()
        compose.onNodeWithText("Next card").performClick()
        compose.onNodeWithText("Interested party").assertExists()
    }

    @Test
    fun roundtablePostsNewestFirst() {
        open()
        compose.openFacet("Roundtable")
        // Posts go in this order, so "Then risks" is the newer post.
        listOf("Scope first", "Then risks").forEach {
            compose.onNodeWithText("Share an insight").performTextInput(it)
            compose.onNodeWithText("Post").performClick()
        }
        compose.onNodeWithText("Then risks").assertExists()
        // The stored discussion list puts the newest post first, the reverse of the order they
        // were posted.
        assertEquals(listOf("Then risks", "Scope first"), vm.uiState.value.discussions.getValue("iso-27001").map { it.body })
    }

    @Test
    fun resourcesOpenTheirUrl() {
        open()
        compose.openFacet("Resources")
        compose.onNodeWithText("Checklist ↗").performClick()
        assertEquals("https://learning-portal.example/resources/1", lastViewedUrl())
    }
}
