/*
 * Renders one item of a course workspace list by showing the composable for the facet currently
 * selected in the UI state. The class holds the screen state, module, course, progress record and
 * view model, and passes small callbacks into each facet. Those callbacks either call view-model
 * actions keyed by course slug and module id, or open links, the clipboard and the share sheet
 * through the given context. The credential facet also writes to four MutableState holders shared
 * with the caller, which drive a web modal and a details dialog.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.ModuleProgressRecord
import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.data.model.WorkspaceFacet
import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

internal class CourseWorkspaceItemContent(
    private val state: LmsUiState,
    private val module: UnifiedModule,
    private val accent: Color,
    private val context: Context,
    private val course: UnifiedCourse,
    private val viewModel: LmsViewModel,
    private val onReturnToSignIn: () -> Unit,
    private val record: ModuleProgressRecord,
    private val progressPct: Int,
    private val originPickerLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val cfWebModalTitle: MutableState<String?>,
    private val cfWebModalPrintable: MutableState<Boolean>,
    private val cfWebModalUrl: MutableState<String?>,
    private val showCertDialog: MutableState<Boolean>
) {
    /**
     * Invoked as an extension on LazyItemScope, so it can only be called from inside a lazy list
     * item; each callback is wrapped in remember with the values it captures as keys, so
     * recomposition reuses the same lambda until one of those keys changes.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Exactly one facet is composed per pass; changing activeFacet through the view model
        // recomposes this item with a different branch.
        when (state.activeFacet) {
                WorkspaceFacet.OVERVIEW -> OverviewFacet(module, accent)
                WorkspaceFacet.VIDEO -> VideoFacet(module, accent, onUrl = remember(context) { { url -> openWebUrl(context, url) } })
                WorkspaceFacet.VISUAL -> VisualArchitectureFacet(module, accent)
                // Only the e-book facet is gated on enrolment here; the other facets render the
                // same whether or not the learner is enrolled.
                WorkspaceFacet.EBOOK -> if (!state.isCourseEnrolled(course)) {
                    LockedDemoModuleCard(
                        course = course,
                        module = module,
                        accent = accent,
                        onContinueInfo = remember(viewModel) { { viewModel.selectFacet(WorkspaceFacet.OVERVIEW) } },
                        onReturnToSignIn = onReturnToSignIn
                    )
                } else {
                    EbookFacet(
                        module = module,
                        accent = accent,
                        offlineSaved = record.offlineSaved,
                        onToggleOfflineBookmark = remember(viewModel, course, module) { { viewModel.toggleOfflineBookmark(course.slug, module.id) } }
                    )
                }
                WorkspaceFacet.PRACTICE -> PracticeOrLabFacet(
                    module = module,
                    accent = accent,
                    practiceDraft = record.practiceDraft,
                    practiceSubmitted = record.practiceSubmitted,
                    labStepsDone = record.labStepsDone,
                    onSubmitPractice = remember(viewModel, course, module) { { answer -> viewModel.submitPractice(course.slug, module.id, answer) } },
                    onToggleLabStep = remember(viewModel, course, module) { { step -> viewModel.toggleLabStep(course.slug, module.id, step) } },
                    onCopyCommand = remember(context) { { cmd -> copyToClipboard(context, cmd) } }
                )
                WorkspaceFacet.QUIZ -> QuizFacet(
                    module = module,
                    accent = accent,
                    quizScore = record.quizScore,
                    onRecordQuiz = remember(viewModel, course, module) { { score, answers -> viewModel.recordQuizScore(course.slug, module.id, score, answers) } }
                )
                WorkspaceFacet.FLASHCARDS -> FlashcardsFacet(module, accent)
                WorkspaceFacet.ROUNDTABLE -> RoundtableFacet(
                    discussions = state.discussions[course.slug].orEmpty(),
                    accent = accent,
                    onPost = remember(viewModel, course) { { text -> viewModel.postDiscussion(course.slug, text) } }
                )
                WorkspaceFacet.RESOURCES -> ResourcesFacet(module, accent, onUrl = remember(context) { { url -> openWebUrl(context, url) } })
                WorkspaceFacet.CREDENTIAL -> {
                    // completedCount and progressPct reach the credential facet side by side;
                    // progressPct is supplied by the caller, not derived here.
                    val completedCount = state.courseCompletedCount(course)
                    // Only signed-in, non-demo learners other than the excluded learner id count as verified
                    val computerFundamentalsCertVerified = course.slug == "computer-fundamentals" &&
                        state.session?.isDemo == false &&
                        state.session?.learner?.id != "TSA-2026-88F4A2"
                    // Falls back to a fixed display name when there is no session or no learner.
                    val learnerDisplayName = state.session?.learner?.displayName ?: "TrustStack Learner"
                    CredentialFacet(
                        course = course,
                        completedCount = completedCount,
                        progressPct = progressPct,
                        accent = accent,
                        computerFundamentalsCertVerified = computerFundamentalsCertVerified,
                        learnerDisplayName = learnerDisplayName,
                        cfState = state.cfState,
                        onRefresh = remember(viewModel) { { viewModel.refreshCfState() } },
                        onPickOriginPdf = remember(originPickerLauncher) { { originPickerLauncher.launch(arrayOf("application/pdf", "image/png", "image/jpeg")) } },
                        onRequestCert = remember(cfWebModalTitle, cfWebModalPrintable, cfWebModalUrl) {
                            {
                                // Called before any modal state is written, so it has run by the
                                // time the URL is assigned.
                                TrustStackNetwork.syncCookiesToWebView()
                                // Title and printable are set before the URL, so when the URL
                                // changes, the other two already hold this request's values; this
                                // modal is not printable.
                                cfWebModalTitle.value = "Computer Fundamentals Final Assessment"
                                cfWebModalPrintable.value = false
                                cfWebModalUrl.value = "https://academy.example/computer-fundamentals/final"
                            }
                        },
                        onCompleteFacebook = remember(viewModel, context) {
                            {
                                // The social step is recorded in the view model first, and the
                                // external page is opened afterwards in any case.
                                viewModel.completeCfSocialStep("facebook")
                                openWebUrl(context, "https://www.facebook.com/exampleschool")
                            }
                        },
                        onCompleteX = remember(viewModel, context) {
                            {
                                viewModel.completeCfSocialStep("x")
                                openWebUrl(context, "https://x.com/exampleschool")
                            }
                        },
                        onShareBadge = remember(viewModel, context) {
                            {
                                // The view model supplies the share text through the callback, and
                                // only then is the system share sheet opened with it.
                                viewModel.shareCfBadgeAndUnlock { shareText ->
                                    sharePlainText(context, "TrustStack Academy™ Course Completion Badge", shareText)
                                }
                            }
                        },
                        onOfficialCert = remember(viewModel, cfWebModalTitle, cfWebModalPrintable, cfWebModalUrl) {
                            {
                                // This shares the same three modal states as the assessment
                                // request, so whichever request writes last decides what the modal
                                // shows; this one marks the page as printable.
                                viewModel.requestUnlockedCfCertificateUrl { url ->
                                    cfWebModalTitle.value = "Official Verifiable Certificate"
                                    cfWebModalPrintable.value = true
                                    cfWebModalUrl.value = url
                                }
                            }
                        },
                        onOpenPersonalDetails = remember(showCertDialog) { { showCertDialog.value = true } }
                    )
                }
            }
    }
}
