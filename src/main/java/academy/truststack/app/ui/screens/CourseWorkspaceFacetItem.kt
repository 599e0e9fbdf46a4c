/*
 * Renders one list item of a course workspace by picking the composable for the facet that the UI
 * state marks active. The class holds the state, module, progress record, course and view model,
 * and hands each facet only the parts it needs. Facet callbacks go back to the view model keyed by
 * course slug and module id, or to clipboard and browser helpers that use the Android context. The
 * certify callback only sets the shared dialog flag.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.ModuleProgressRecord
import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.data.model.WorkspaceFacet
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

/** Renders the workspace list item for the currently active facet. */
private class CourseWorkspaceFacetItem(
    private val state: LmsUiState,
    private val module: UnifiedModule,
    private val accent: Color,
    private val context: Context,
    private val record: ModuleProgressRecord,
    private val viewModel: LmsViewModel,
    private val course: UnifiedCourse,
    private val progressPct: Int,
    private val showCertDialog: MutableState<Boolean>,
) {
    /**
     * All values are fixed when the instance is built, so a changed facet or record shows only
     * when the caller builds a new instance with new state.
     */
    @Composable
    fun Item(
        itemScope: LazyItemScope,
    ) {
        when (state.activeFacet) {
            WorkspaceFacet.OVERVIEW -> OverviewFacet(module, accent)
            // The practice facet covers both practice text and lab steps; the draft, submitted
            // flag and finished steps all come from this module's progress record.
            WorkspaceFacet.PRACTICE -> PracticeOrLabFacet(
                module = module,
                accent = accent,
                practiceDraft = record.practiceDraft,
                practiceSubmitted = record.practiceSubmitted,
                labStepsDone = record.labStepsDone,
                onSubmitPractice = { text -> viewModel.submitPractice(course.slug, module.id, text) },
                onToggleLabStep = { step -> viewModel.toggleLabStep(course.slug, module.id, step) },
                onCopyCommand = { cmd -> copyToClipboard(context, cmd) },
            )
            WorkspaceFacet.VISUAL -> VisualArchitectureFacet(module, accent)
            WorkspaceFacet.VIDEO -> VideoFacet(
                module = module,
                accent = accent,
                onUrl = { url -> openWebUrl(context, url) },
            )
            // Discussions are keyed by course slug alone, so every module of a course shares one
            // roundtable; a course with no entry shows an empty list.
            WorkspaceFacet.ROUNDTABLE -> RoundtableFacet(
                discussions = state.discussions[course.slug].orEmpty(),
                accent = accent,
                onPost = { text -> viewModel.postDiscussion(course.slug, text) },
            )
            WorkspaceFacet.EBOOK -> EbookFacet(
                module = module,
                accent = accent,
                offlineSaved = record.offlineSaved,
                onToggleOfflineBookmark = { viewModel.toggleOfflineBookmark(course.slug, module.id) },
            )
            // The stored score comes from the record; a new score is reported together with its
            // answers.
            WorkspaceFacet.QUIZ -> QuizFacet(
                module = module,
                accent = accent,
                quizScore = record.quizScore,
                onRecordQuiz = { score, answers -> viewModel.recordQuizScore(course.slug, module.id, score, answers) },
            )
            WorkspaceFacet.FLASHCARDS -> FlashcardsFacet(module, accent)
            WorkspaceFacet.RESOURCES -> ResourcesFacet(
                module = module,
                accent = accent,
                onUrl = { url -> openWebUrl(context, url) },
            )
            // The completed count is taken from the state for the whole course, while the progress
            // percentage is computed by the caller.
            WorkspaceFacet.CREDENTIAL -> CredentialFacet(
                course = course,
                completedCount = state.courseCompletedCount(course),
                progressPct = progressPct,
                accent = accent,
                onCertify = { showCertDialog.value = true },
            )
        }
    }
}
