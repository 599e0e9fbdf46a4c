/*
 * Keeps one LmsUiState for the learning screens and changes it only through copy-based updates,
 * saving through an LmsRepository that shares a SecureSessionStore. On creation it loads the
 * curriculum, the saved session, the progress map and the resume pointer, then picks the course to
 * show first. The sign-in paths replace the session and save a fresh resume pointer. Navigation
 * calls clamp the module index and save the pointer on every change. Progress edits write the
 * local map first and then sync to the server in a coroutine; for the computer-fundamentals
 * course, refreshCfState then merges the server's certification bundle back in. The rest of the
 * class drives discussion posts, Brainbox chat, certificate checks and the certificate-of-origin
 * and social unlock steps.
 */
package academy.truststack.app.ui

import academy.truststack.app.data.local.SecureSessionStore
import academy.truststack.app.data.model.AuthMode
import academy.truststack.app.data.model.BrainboxMessage
import academy.truststack.app.data.model.CertificateVerificationResult
import academy.truststack.app.data.model.CfCertificationState
import academy.truststack.app.data.model.DiscussionPost
import academy.truststack.app.data.model.ModuleProgressRecord
import academy.truststack.app.data.model.ResumePointer
import academy.truststack.app.data.model.VerifiedCertificate
import academy.truststack.app.data.model.VerifyCertificateResponse
import academy.truststack.app.data.model.WorkspaceFacet
import academy.truststack.app.data.repository.LmsRepository
import academy.truststack.app.data.repository.fetchCfBadgeVerificationUrl
import academy.truststack.app.data.repository.loginWithWebCredentials

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * All writes go through _uiState.update, so each copy lambda runs against the latest value even
 * when several launched coroutines finish in an unknown order.
 */
class LmsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The store and the repository both take the application context rather than an Activity,
     * because the ViewModel can outlive any single screen.
     */
    private val store = SecureSessionStore(application.applicationContext)
    /**
     * This is internal rather than private, so code elsewhere in the module can call the
     * repository directly.
     */
    internal val repository = LmsRepository(application.applicationContext, store)

    private val _uiState = MutableStateFlow(LmsUiState())
    /**
     * Screens observe this read-only view, and only this class can emit new states.
     */
    val uiState: StateFlow<LmsUiState> = _uiState.asStateFlow()

    /**
     * The four loads run in order inside one coroutine, and isLoading stays at its initial value
     * until a single update publishes them together.
     */
    init {
        viewModelScope.launch {
            val courses = repository.loadCurriculum()
            val session = repository.restoreSavedSession()
            val progress = repository.loadProgressMap()
            val resume = repository.loadResumePointer()
            // Which courses the learner can see decides the default course. With no session
            // nothing is visible, a demo session sees the whole curriculum, and a real session
            // sees only the courses whose slug is in its entitlements.
            val visible = when {
                session == null -> emptyList()
                session.isDemo -> courses
                else -> courses.filter { it.slug in session.entitlements }
            }
            // This prefers the saved course if it is still visible, then the first visible course,
            // then a fixed slug. For example, if the saved slug is not entitled and the visible
            // list is [iso-27001, computer-fundamentals], defaultSlug becomes iso-27001.
            val defaultSlug = visible.firstOrNull { it.slug == resume.courseSlug }?.slug
                ?: visible.firstOrNull()?.slug ?: "iso-27001"
            // The full course list is stored, not the filtered one. The saved module index is
            // reused only when the chosen course is the saved one; otherwise the index starts at
            // 0.
            _uiState.update {
                it.copy(
                    isLoading = false,
                    session = session,
                    courses = courses,
                    progressMap = progress,
                    resumePointer = resume.copy(courseSlug = defaultSlug),
                    activeCourseSlug = defaultSlug,
                    activeModuleIndex = if (defaultSlug == resume.courseSlug) resume.moduleIndex else 0,
                )
            }
            // Certification data is fetched only for real sessions entitled to
            // computer-fundamentals. Demo sessions never trigger the remote call.
            if (session != null && !session.isDemo && "computer-fundamentals" in session.entitlements) {
                refreshCfState()
            }
        }
    }

    fun clearLoginError() = _uiState.update { it.copy(loginError = null) }

    /**
     * Screens call this after showing a toast, so the same message is not shown again on the next
     * state emission.
     */
    fun consumeToast() = _uiState.update { it.copy(toastMessage = null) }

    /**
     * isBusy is set before the network call and cleared on both the success and failure branches,
     * so the login screen never stays stuck in a busy state after a result arrives.
     */
    fun signIn(email: String, credential: String, mode: AuthMode, onSuccess: () -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, loginError = null) }
            // On success the active course is the first loaded course, in curriculum order, that
            // the session is entitled to. If none of the loaded courses matches, it falls back to
            // the first raw entitlement string.
            repository.loginWithWebCredentials(email, credential, mode)
                .onSuccess { session ->
                    val slug = uiState.value.courses.filter { it.slug in session.entitlements }
                        .map { it.slug }
                        .firstOrNull()
                        ?: session.entitlements.firstOrNull().orEmpty()
                    // Every fresh sign-in starts at module 0 on the overview facet and overwrites
                    // any earlier saved pointer.
                    val pointer = ResumePointer(slug, 0, "overview")
                    repository.saveResumePointer(pointer)
                    // cfState is reset to defaults, so certification data from an earlier account
                    // is not shown before the refresh below replaces it.
                    _uiState.update {
                        it.copy(
                            isBusy = false,
                            session = session,
                            activeCourseSlug = slug,
                            activeModuleIndex = 0,
                            resumePointer = pointer,
                            cfState = CfCertificationState(),
                        )
                    }
                    if (!session.isDemo && "computer-fundamentals" in session.entitlements) {
                        refreshCfState()
                    }
                    // The callback runs after the session is in state, so any navigation it
                    // triggers sees the signed-in learner. refreshCfState runs in its own
                    // coroutine and does not delay this call.
                    onSuccess()
                }
                .onFailure { err ->
                    _uiState.update {
                        // A fixed message is used when the thrown error has no message of its own.
                        it.copy(isBusy = false, loginError = err.message ?: "Sign-in failed. Please verify your web credentials.")
                    }
                }
        }
    }

    /**
     * The preview always opens iso-27001 at module 0 on the overview facet. Unlike signIn, it
     * leaves cfState untouched and never requests certification data.
     */
    fun enterIsoDemoPreview(onReady: () -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, loginError = null) }
            val session = repository.loginDemoShowcase()
            val pointer = ResumePointer("iso-27001", 0, "overview")
            repository.saveResumePointer(pointer)
            _uiState.update {
                it.copy(
                    isBusy = false,
                    session = session,
                    activeCourseSlug = "iso-27001",
                    activeModuleIndex = 0,
                    activeFacet = WorkspaceFacet.OVERVIEW,
                    resumePointer = pointer,
                )
            }
            onReady()
        }
    }

    /** Signs in with the full LMS demo session and opens the first catalog course. */
    fun enterFullLmsDemo(onReady: () -> Unit) {
        viewModelScope.launch {
            _uiState.update { it.copy(isBusy = true, loginError = null) }
            val session = repository.loginFullLmsDemo()
            // This reads the course list that init loaded. If that list is still empty, the fixed
            // fallback slug is used instead.
            val firstSlug = uiState.value.courses.firstOrNull()?.slug ?: "iso-27001"
            val pointer = ResumePointer(firstSlug, 0, "overview")
            repository.saveResumePointer(pointer)
            _uiState.update {
                it.copy(
                    isBusy = false,
                    session = session,
                    activeCourseSlug = firstSlug,
                    activeModuleIndex = 0,
                    activeFacet = WorkspaceFacet.OVERVIEW,
                    resumePointer = pointer,
                )
            }
            onReady()
        }
    }

    /**
     * The session, the login error, the certificate result and the learner's own progress map
     * (in memory and saved), chat and discussions are cleared, so the next learner on this device
     * starts from none of them. The courses and cfState stay until the next sign-in replaces them.
     */
    fun signOut(onSignedOut: () -> Unit) {
        viewModelScope.launch {
            repository.signOut()
            repository.saveProgressMap(emptyMap())
            _uiState.update {
                it.copy(
                    session = null,
                    loginError = null,
                    verificationResult = null,
                    progressMap = emptyMap(),
                    brainboxMessages = LmsUiState().brainboxMessages,
                    discussions = defaultDiscussions(),
                )
            }
            onSignedOut()
        }
    }

    /**
     * The call returns silently when the slug is not among visibleCourses. The index is clamped to
     * the module range: with 5 modules, index 9 becomes 4, and with 0 modules the range collapses
     * to 0..0.
     */
    fun openCourse(slug: String, moduleIndex: Int = 0, facet: WorkspaceFacet = WorkspaceFacet.OVERVIEW) {
        val course = uiState.value.visibleCourses.firstOrNull { it.slug == slug } ?: return
        val safeIndex = moduleIndex.coerceIn(0, (course.modules.size - 1).coerceAtLeast(0))
        val pointer = ResumePointer(slug, safeIndex, facet.id)
        repository.saveResumePointer(pointer)
        _uiState.update {
            it.copy(
                activeCourseSlug = slug,
                activeModuleIndex = safeIndex,
                activeFacet = facet,
                resumePointer = pointer,
            )
        }
        // When there is no session, the comparison with false fails, so only a real, non-demo
        // session triggers the refresh.
        if (slug == "computer-fundamentals" && uiState.value.session?.isDemo == false) {
            refreshCfState()
        }
    }

    /**
     * The current facet is kept, and the new module index is clamped the same way openCourse
     * clamps it.
     */
    fun selectModule(moduleIndex: Int) {
        val course = uiState.value.activeCourse ?: return
        val safe = moduleIndex.coerceIn(0, (course.modules.size - 1).coerceAtLeast(0))
        val pointer = ResumePointer(course.slug, safe, uiState.value.activeFacet.id)
        repository.saveResumePointer(pointer)
        _uiState.update { it.copy(activeModuleIndex = safe, resumePointer = pointer) }
    }

    /**
     * The current module index is kept; only the facet in the saved pointer changes.
     */
    fun selectFacet(facet: WorkspaceFacet) {
        val course = uiState.value.activeCourse ?: return
        val pointer = ResumePointer(course.slug, uiState.value.activeModuleIndex, facet.id)
        repository.saveResumePointer(pointer)
        _uiState.update { it.copy(activeFacet = facet, resumePointer = pointer) }
    }

    /**
     * Flipping completed is sent with the overview sync view, so marking a module done and undoing
     * it both reach the server.
     */
    fun toggleModuleComplete(courseSlug: String, moduleId: String) {
        val current = uiState.value.moduleProgress(courseSlug, moduleId)
        val updated = current.copy(completed = !current.completed)
        persistProgress(updated, syncView = "overview")
    }

    /**
     * Submitting practice also completes the module if an earlier quiz scored at least 70. A
     * missing score counts as 0, so with no quiz attempt the completed flag stays as it was.
     */
    fun submitPractice(courseSlug: String, moduleId: String, draft: String) {
        val current = uiState.value.moduleProgress(courseSlug, moduleId)
        val quizPassed = (current.quizScore ?: 0) >= 70
        val updated = current.copy(
            completed = current.completed || quizPassed,
            practiceSubmitted = true,
            practiceDraft = draft,
        )
        // The draft is passed both inside the record and as a separate argument, so the remote
        // sync carries the response text.
        persistProgress(updated, syncView = "practice", practiceResponse = draft)
        _uiState.update { it.copy(toastMessage = "Deliverable saved to your learner profile.") }
    }

    fun recordQuizScore(courseSlug: String, moduleId: String, score: Int, answers: List<Int>? = null) {
        val current = uiState.value.moduleProgress(courseSlug, moduleId)
        val passed = score >= 70
        // For computer-fundamentals, a passing quiz completes the module only after practice has
        // been submitted. Other courses complete on the pass alone. For example, CF with score 85
        // and no practice leaves completed false but stores the score.
        val computerFundamentalsClearedForComplete = courseSlug != "computer-fundamentals" || current.practiceSubmitted
        val updated = current.copy(
            quizScore = score,
            completed = current.completed || (passed && computerFundamentalsClearedForComplete),
        )
        // Completion never resets here: a lower retake score keeps an already-completed module
        // complete.
        persistProgress(updated, syncView = "quiz", quizAnswers = answers)
        _uiState.update {
            it.copy(
                toastMessage = if (passed) {
                    "Passed with $score% · Progress saved!"
                } else {
                    "Scored $score% · Review study guide and retry."
                },
            )
        }
    }

    fun toggleLabStep(courseSlug: String, moduleId: String, stepNumber: Int) {
        val current = uiState.value.moduleProgress(courseSlug, moduleId)
        // The membership check makes this a toggle: a step that is present is removed, otherwise
        // it is added. A step number is therefore never added twice.
        val steps = if (stepNumber in current.labStepsDone) {
            current.labStepsDone - stepNumber
        } else {
            current.labStepsDone + stepNumber
        }
        val updated = current.copy(labStepsDone = steps)
        persistProgress(updated, syncView = "lab")
    }

    fun toggleOfflineBookmark(courseSlug: String, moduleId: String) {
        val current = uiState.value.moduleProgress(courseSlug, moduleId)
        val updated = current.copy(offlineSaved = !current.offlineSaved)
        // The bookmark flag is also the value that refreshCfState keeps in preference to the
        // server's copy.
        persistProgress(updated, syncView = "notes")
        _uiState.update {
            it.copy(
                toastMessage = if (updated.offlineSaved) "Saved for offline reading." else "Removed from offline bookmarks.",
            )
        }
    }

    /**
     * This is the single write path for local progress: the record replaces its key in a copied
     * map, the map is saved through the repository, and the state is updated. Only then does the
     * remote sync run in the background.
     */
    private fun persistProgress(
        record: ModuleProgressRecord,
        syncView: String,
        quizAnswers: List<Int>? = null,
        practiceResponse: String? = null,
    ) {
        // The key comes from the state's own progressKey, so records written here line up with the
        // ones moduleProgress reads back.
        val key = _uiState.value.progressKey(record.courseSlug, record.moduleId)
        val nextMap = _uiState.value.progressMap.toMutableMap()
        nextMap[key] = record
        repository.saveProgressMap(nextMap)
        _uiState.update { it.copy(progressMap = nextMap) }
        // The remote sync runs after the local save, so local progress stays saved whatever the
        // sync does. The percentage sent is 100 for a completed module and 50 otherwise, whatever
        // the quiz or lab state.
        viewModelScope.launch {
            repository.syncModuleProgressRemote(
                record.courseSlug,
                record.moduleId,
                record.completed,
                if (record.completed) 100 else 50,
                syncView,
                quizAnswers,
                practiceResponse,
            )
            // Refreshing after the sync means the certification bundle is read after the server
            // has received this module's update.
            if (record.courseSlug == "computer-fundamentals") {
                refreshCfState()
            }
        }
    }

    /**
     * Posts live only in uiState and no repository call is made. Each new post is put in front of
     * the course's existing list, so the newest comes first.
     */
    fun postDiscussion(courseSlug: String, text: String) {
        val trimmed = text.trim()
        if (trimmed.isBlank()) return
        // With no session or no display name, the author shows as "Learner (You)".
        val learnerName = uiState.value.session?.learner?.displayName ?: "Learner"
        val post = DiscussionPost(
            UUID.randomUUID().toString(),
            "$learnerName (You)",
            "Just now",
            trimmed,
        )
        _uiState.update {
            val existing = it.discussions[courseSlug].orEmpty()
            it.copy(discussions = it.discussions + (courseSlug to listOf(post) + existing))
        }
    }

    /**
     * The call needs an active course and module, so it returns without adding anything if either
     * is missing.
     */
    fun askBrainbox(question: String, mode: String = "explain") {
        val trimmed = question.trim()
        val course = uiState.value.activeCourse ?: return
        val module = uiState.value.activeModule ?: return
        if (trimmed.isBlank()) return
        val userMsg = BrainboxMessage(UUID.randomUUID().toString(), true, trimmed)
        // The user message appears at once with brainboxBusy set. The reply is appended later
        // in the same order, and the pending flag is cleared.
        _uiState.update { it.copy(brainboxMessages = it.brainboxMessages + userMsg, brainboxBusy = true) }
        viewModelScope.launch {
            // A failed call is answered with its error message instead of ending the app.
            val reply = runCatching { repository.askBrainbox(trimmed, course, module, mode) }
                .getOrElse { it.message ?: "BrainBox AI is temporarily unavailable." }
            val bot = BrainboxMessage(UUID.randomUUID().toString(), false, reply)
            _uiState.update {
                it.copy(brainboxMessages = it.brainboxMessages + bot, brainboxBusy = false)
            }
        }
    }

    fun verifyCertificate(credentialId: String) {
        viewModelScope.launch {
            // The previous result is cleared first, so the screen never pairs a new credential ID
            // with an old outcome.
            _uiState.update { it.copy(verificationBusy = true, verificationResult = null) }
            // An unknown id gives a result that is not found, so the screen can say so.
            val result = repository.verifyCertificate(credentialId)
                ?: CertificateVerificationResult(VerifyCertificateResponse(certificate = VerifiedCertificate(id = credentialId.trim())), "")
            _uiState.update { it.copy(verificationBusy = false, verificationResult = result) }
        }
    }

    fun refreshCfState() {
        val session = uiState.value.session ?: return
        // The refresh is skipped for demo sessions and for one fixed learner id, so those never
        // reach the remote bundle call.
        if (session.isDemo || session.learner.id == "TSA-2026-88F4A2") return
        viewModelScope.launch {
            _uiState.update { it.copy(cfState = it.cfState.copy(loading = true, errorMessage = null)) }
            // With no bundle, only the loading flag is cleared, and the earlier progress and
            // certification data stay as they were.
            val bundle = repository.fetchCfRemoteBundle() ?: run {
                _uiState.update { it.copy(cfState = it.cfState.copy(loading = false)) }
                return@launch
            }
            val nextProgress = uiState.value.progressMap.toMutableMap()
            // Server records overwrite local ones key by key, but the local offlineSaved flag wins
            // when a local record exists. For example, a local record with offlineSaved=true and a
            // server record with false keeps true.
            bundle.moduleRecords.forEach { (key, record) ->
                val offline = nextProgress[key]?.offlineSaved ?: record.offlineSaved
                nextProgress[key] = record.copy(offlineSaved = offline)
            }
            repository.saveProgressMap(nextProgress)
            // cfState is replaced with the server's version, except that alertDismissed and
            // statusMessage are carried over from local state, so a dismissed alert stays
            // dismissed after a refresh.
            _uiState.update {
                it.copy(
                    progressMap = nextProgress,
                    cfState = bundle.certState.copy(
                        alertDismissed = it.cfState.alertDismissed,
                        statusMessage = it.cfState.statusMessage,
                    ),
                )
            }
        }
    }

    fun dismissCfApprovalAlert() {
        _uiState.update { it.copy(cfState = it.cfState.copy(alertDismissed = true)) }
    }

    /**
     * Earlier status and error messages are cleared when the upload starts. Each branch below
     * clears the uploading flag.
     */
    fun uploadCfOrigin(uri: Uri) {
        viewModelScope.launch {
            _uiState.update { it.copy(cfState = it.cfState.copy(uploading = true, statusMessage = null, errorMessage = null)) }
            repository.uploadCfOriginDocument(uri).onSuccess { json ->
                val autoApproved = json.get("autoApproved")?.takeIf { !it.isJsonNull }?.asBoolean == true
                val issued = json.get("certificateIssued")?.takeIf { !it.isJsonNull }?.asBoolean == true
                val cert = json.get("certificate")?.takeIf { it.isJsonObject }?.asJsonObject
                val certificateId = cert?.get("id")?.takeIf { !it.isJsonNull }?.asString
                val certificateStatus = cert?.get("status")?.takeIf { !it.isJsonNull }?.asString
                // A message from the server wins. Otherwise "issued" outranks "autoApproved", and
                // anything else is reported as pending review.
                val message = json.get("message")?.takeIf { !it.isJsonNull }?.asString
                    ?: when {
                        issued -> "Congratulations! Your Certificate of Origin has been verified and your Certificate is approved."
                        autoApproved -> "Certificate of Origin accepted! You are now cleared to take the Final Assessment."
                        else -> "Your Certificate of Origin was submitted privately for review."
                    }
                // originStatus is "pending" unless autoApproved is true, even when a certificate
                // was issued. Missing ids keep the previous values, and alertDismissed is reset so
                // the approval alert shows again.
                _uiState.update {
                    it.copy(
                        toastMessage = message,
                        cfState = it.cfState.copy(
                            uploading = false,
                            originStatus = if (autoApproved) "approved" else "pending",
                            certificateId = certificateId ?: it.cfState.certificateId,
                            certificateStatus = certificateStatus ?: it.cfState.certificateStatus,
                            alertDismissed = false,
                            statusMessage = message,
                            errorMessage = null,
                        ),
                    )
                }
                // The follow-up refresh replaces cfState with the server's view but keeps the
                // status message just set.
                refreshCfState()
            }.onFailure { err ->
                _uiState.update {
                    it.copy(
                        cfState = it.cfState.copy(
                            uploading = false,
                            errorMessage = err.message ?: "Upload failed.",
                        ),
                    )
                }
            }
        }
    }

    /**
     * The matching flag is set locally before the server answers, and the OR means a local flag is
     * never turned off here. An unknown step string changes no flag.
     */
    fun completeCfSocialStep(step: String) {
        _uiState.update {
            it.copy(
                cfState = it.cfState.copy(
                    socialUnlock = it.cfState.socialUnlock.copy(
                        followedFacebook = it.cfState.socialUnlock.followedFacebook || step == "facebook",
                        followedX = it.cfState.socialUnlock.followedX || step == "x",
                        sharedBadge = it.cfState.socialUnlock.sharedBadge || step == "badge",
                    ),
                    errorMessage = null,
                ),
            )
        }
        viewModelScope.launch {
            // On success the server's social state replaces the local flags. On failure the local
            // flags set above stay in place.
            repository.recordCfSocialStep(step).onSuccess { social ->
                _uiState.update { it.copy(cfState = it.cfState.copy(socialUnlock = social)) }
            }
        }
    }

    fun shareCfBadgeAndUnlock(onLaunchShareText: (String) -> Unit) {
        // The certificate id is read before the badge step is recorded; that step does not change
        // certificateId.
        val certId = uiState.value.cfState.certificateId
        completeCfSocialStep("badge")
        viewModelScope.launch {
            // The share text is built from whatever URL the repository returns and is handed to
            // the callback, which launches the share.
            repository.fetchCfBadgeVerificationUrl(certId).let { url ->
                onLaunchShareText(
                    "I just earned my verified Computer Fundamentals for Cybersecurity credential & badge at " +
                        "TrustStack Academy™! Verify: $url",
                )
            }
        }
    }

    /**
     * On failure the same error message goes into cfState and the toast. It can be null, in which
     * case both fields are cleared.
     */
    fun requestUnlockedCfCertificateUrl(onUnlocked: (String) -> Unit) {
        viewModelScope.launch {
            repository.checkCfCertificateCollectable().onSuccess { url ->
                onUnlocked(url)
            }.onFailure { err ->
                _uiState.update {
                    it.copy(cfState = it.cfState.copy(errorMessage = err.message), toastMessage = err.message)
                }
            }
        }
    }
}
