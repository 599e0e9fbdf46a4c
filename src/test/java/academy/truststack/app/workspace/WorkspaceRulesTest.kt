/*
 * Checks the workspace rules in LmsUiState and LmsViewModel. These cover module locking, the quiz
 * pass mark, the CF practice requirement, course percent, and progress that survives a new
 * ViewModel. A MockWebServer answers every request with an empty JSON object, so syncs succeed and
 * are recorded for the one test that inspects them. ViewModels are built on the Robolectric
 * application, and the main looper is idled until loading ends or a demo session is in place. A
 * second ViewModel on the same application reads back what the first saved.
 */
package academy.truststack.app.workspace

import academy.truststack.app.idleMainLooperUntil
import academy.truststack.app.data.model.AuthSession
import academy.truststack.app.data.model.LearnerProfile
import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/** The rules the workspace jobs rest on: module lock, quiz pass and practice, progress percent, persistence and sync. */
@RunWith(RobolectricTestRunner::class)
class WorkspaceRulesTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            // Every path gets 200 with {}, so no sync fails and each is recorded for takeRequest.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("{}")
        }
        server.start()
        TrustStackNetwork.baseUrl = server.url("/").toString()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun idleUntil(done: () -> Boolean) = idleMainLooperUntil(done = done)

    /**
     * Idles until loading ends, so courses and saved progress are in place before a test acts.
     */
    private fun newViewModel() = LmsViewModel(RuntimeEnvironment.getApplication()).also { vm ->
        idleUntil { !vm.uiState.value.isLoading }
    }

    /**
     * Enters the full LMS demo with a no-op callback and waits for its session.
     */
    private fun fullDemo() = newViewModel().also { vm ->
        vm.enterFullLmsDemo {}
        idleUntil { vm.uiState.value.session != null }
    }

    private fun LmsViewModel.record(slug: String, id: String) = uiState.value.moduleProgress(slug, id)

    @Test
    fun moduleZeroIsOpenAndTheRestNeedEnrolment() {
        val course = UnifiedCourse(slug = "iso-27001", modules = listOf(UnifiedModule("1"), UnifiedModule("2")))
        // Builds a state whose session is or is not a demo and holds a single entitlement.
        fun state(demo: Boolean, slug: String) =
            LmsUiState(session = AuthSession(LearnerProfile(), isDemo = demo, entitlements = setOf(slug)))
        // Index 1 opens only for a non-demo session entitled to the course's slug. A demo session,
        // another slug or no session all lock it, while index 0 stays open even without a session.
        assertFalse(state(false, "iso-27001").isModuleLocked(course, 1))
        assertTrue(state(true, "iso-27001").isModuleLocked(course, 1))
        assertTrue(state(false, "cdpo").isModuleLocked(course, 1))
        assertTrue(LmsUiState().isModuleLocked(course, 1))
        assertFalse(LmsUiState().isModuleLocked(course, 0))
    }

    @Test
    fun quizPassesAtSeventyAndComputerFundamentalsAlsoNeedsThePractice() {
        val vm = fullDemo()
        // 69 leaves the module incomplete and 70 completes it, so the pass mark is 70 inclusive.
        vm.recordQuizScore("iso-27001", "1", 69)
        assertFalse(vm.record("iso-27001", "1").completed)
        vm.recordQuizScore("iso-27001", "1", 70)
        assertTrue(vm.record("iso-27001", "1").completed)

        // For computer-fundamentals, a passing 85 is stored, but the module stays incomplete until
        // the practice is submitted.
        vm.recordQuizScore("computer-fundamentals", "1", 85)
        assertEquals(85, vm.record("computer-fundamentals", "1").quizScore)
        assertFalse(vm.record("computer-fundamentals", "1").completed)
        // Submitting the practice after a passed quiz completes the module.
        vm.submitPractice("computer-fundamentals", "1", "My notes")
        assertTrue(vm.record("computer-fundamentals", "1").completed)
    }

    @Test
    fun progressPercentCountsCompletedModulesRoundingDown() {
        val vm = fullDemo()
        val cf = vm.uiState.value.courses.first { it.slug == "computer-fundamentals" }
        // Each call marks or unmarks a module. With three modules, 1 of 3 is 33.3 and shows 33,
        // and 2 of 3 is 66.7 and shows 66, so the percent is floored. Toggling module 2 again
        // returns it to 33.
        vm.toggleModuleComplete("computer-fundamentals", "1")
        assertEquals(33, vm.uiState.value.courseProgressPercent(cf))
        vm.toggleModuleComplete("computer-fundamentals", "2")
        assertEquals(66, vm.uiState.value.courseProgressPercent(cf))
        vm.toggleModuleComplete("computer-fundamentals", "2")
        assertEquals(33, vm.uiState.value.courseProgressPercent(cf))
    }

    @Test
    fun progressSurvivesARestartAndIsSentToTheApi() {
        val vm = fullDemo()
        vm.toggleModuleComplete("iso-27001", "1")
        vm.recordQuizScore("iso-27001", "2", 40)
        vm.submitPractice("iso-27001", "2", "Draft deliverable")
        vm.toggleLabStep("iso-27001", "2", 2)
        vm.toggleOfflineBookmark("iso-27001", "2")

        // One sync per change; the completed module's reaches the LMS progress endpoint.
        val synced = List(5) { server.takeRequest(5, TimeUnit.SECONDS)!! }
            .map { "${it.method} ${it.path} ${it.body.readUtf8()}" }
        assertTrue(synced.toString(), synced.any {
            it.startsWith("PUT /api/lms/progress") && it.contains("\"moduleNumber\":1") && it.contains("\"status\":\"completed\"")
        })

        // A new ViewModel on the same application reads the saved progress, including quiz score,
        // draft, submission, lab steps and offline bookmark.
        val restarted = newViewModel()
        assertTrue(restarted.record("iso-27001", "1").completed)
        val second = restarted.record("iso-27001", "2")
        assertEquals(40, second.quizScore)
        assertEquals("Draft deliverable", second.practiceDraft)
        assertTrue(second.practiceSubmitted)
        assertEquals(setOf(2), second.labStepsDone)
        assertTrue(second.offlineSaved)
    }
}
