/*
 * Runs a timed final assessment as a single state flow. On creation it fetches status from the
 * repository and then resumes an in-progress attempt, shows a passed result, or offers a start.
 * Starting or resuming launches one countdown coroutine that rewrites the remaining seconds each
 * second and submits at zero. Answer selections update state at once and queue chained autosaves,
 * and a successful submit replaces the state with the final result. The timer and autosave jobs
 * are kept in fields so that a new countdown cancels the old one and each save can wait for the
 * one before.
 */
package academy.truststack.app.ui.screens.assessment

import academy.truststack.app.data.repository.TrustStackRepository
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.time.Duration
import java.time.Instant

class FinalAssessmentViewModel(
    private val repository: TrustStackRepository = TrustStackRepository()
) : ViewModel() {
    /**
     * Every public action casts this to the subtype it expects and returns silently otherwise, so
     * calls made in the wrong phase do nothing.
     */
    private val _uiState = MutableStateFlow<AssessmentUiState>(AssessmentUiState.Loading)
    val uiState: StateFlow<AssessmentUiState> = _uiState.asStateFlow()

    /**
     * Holds the only countdown: startTimer cancels any earlier one so two never tick at once, and
     * a successful submit or onCleared cancels it.
     */
    private var timerJob: Job? = null
    private var autosaveJob: Job? = null

    init {
        loadStatus()
    }

    /**
     * Public so the screen can retry after Error; each call resets to Loading first.
     */
    fun loadStatus() {
        viewModelScope.launch {
            _uiState.value = AssessmentUiState.Loading
            repository.getAssessmentStatus()
                .onSuccess { status ->
                    val activeAttempt = status.attempt
                    val latest = status.latestResult
                    
                    // An in-progress attempt takes priority even when a passed latest result also
                    // exists; a latest result that did not pass falls through to StatusLoaded.
                    if (activeAttempt != null && activeAttempt.status == "in_progress") {
                        // Resume attempt automatically
                        val timeLimitMin = 30
                        // A resumed attempt gets the time left until its deadline (at least one
                        // tick, so a passed deadline submits on the first); without a readable
                        // deadline, 30 minutes × 60 = 1800 seconds.
                        val seconds = activeAttempt.deadlineAt?.let { deadline ->
                            runCatching { Duration.between(Instant.now(), Instant.parse(deadline)).seconds.coerceAtLeast(1).toInt() }.getOrNull()
                        } ?: (timeLimitMin * 60)
                        startTimer(seconds)
                        _uiState.value = AssessmentUiState.InProgress(
                            attempt = activeAttempt,
                            answers = activeAttempt.answers ?: emptyMap(),
                            remainingSeconds = seconds
                        )
                    } else if (latest != null && latest.passed == true) {
                        _uiState.value = AssessmentUiState.Completed(latest)
                    } else {
                        // Both conditions must hold; for example, eligible but with a config
                        // status of "closed" gives canStart false.
                        _uiState.value = AssessmentUiState.StatusLoaded(
                            statusResponse = status,
                            canStart = status.eligibility.eligible && status.config.status == "open"
                        )
                    }
                }
                .onFailure { err ->
                    _uiState.value = AssessmentUiState.Error(err.message ?: "Failed to connect to TrustStack.")
                }
        }
    }

    fun startAssessment() {
        // The busy flag is set before the request so the UI can block repeated taps; on failure
        // this same snapshot is restored with the error attached.
        val current = _uiState.value as? AssessmentUiState.StatusLoaded ?: return
        _uiState.value = current.copy(isBusyStarting = true, error = null)
        viewModelScope.launch {
            repository.startAssessment()
                .onSuccess { started ->
                    val seconds = 30 * 60
                    startTimer(seconds)
                    _uiState.value = AssessmentUiState.InProgress(
                        attempt = started,
                        answers = started.answers ?: emptyMap(),
                        remainingSeconds = seconds
                    )
                }
                .onFailure { err ->
                    _uiState.value = current.copy(
                        isBusyStarting = false,
                        error = err.message ?: "Could not start assessment environment. Please retry."
                    )
                }
        }
    }

    fun selectAnswer(questionId: String, optionIndex: Int) {
        val current = _uiState.value as? AssessmentUiState.InProgress ?: return
        // A new map is built so the flow emits a changed value; choosing again for the same
        // question overwrites its earlier index.
        val updatedAnswers = current.answers.toMutableMap()
        updatedAnswers[questionId] = optionIndex
        _uiState.value = current.copy(answers = updatedAnswers)
        
        // Async autosave sync
        val previousSave = autosaveJob
        autosaveJob = viewModelScope.launch {
            // Sends the full answer map as a snapshot, not just the one change. The result is not
            // checked; each selection's save waits for the one before, so they arrive in order.
            previousSave?.join()
            repository.autosaveAnswers(current.attempt.id, updatedAnswers)
        }
    }

    fun submitExam() {
        // Sends the answers held at call time. The countdown keeps running during the request and
        // is cancelled only on success.
        val current = _uiState.value as? AssessmentUiState.InProgress ?: return
        _uiState.value = current.copy(isSubmitting = true, error = null)
        viewModelScope.launch {
            repository.submitAssessment(current.attempt.id, current.answers)
                .onSuccess { finalResult ->
                    timerJob?.cancel()
                    _uiState.value = AssessmentUiState.Completed(finalResult)
                }
                .onFailure { err ->
                    _uiState.value = current.copy(
                        isSubmitting = false,
                        error = err.message ?: "Submission error. Check your connection."
                    )
                }
        }
    }

    private fun startTimer(durationSeconds: Int) {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            // Counts down from a local variable rather than from state, so every tick overwrites
            // remainingSeconds; 1800 reaches zero after 1800 one-second delays.
            var timeLeft = durationSeconds
            while (timeLeft > 0) {
                delay(1000)
                timeLeft--
                val current = _uiState.value as? AssessmentUiState.InProgress
                // Ticks are dropped while the state is not InProgress.
                if (current != null) {
                    _uiState.value = current.copy(remainingSeconds = timeLeft)
                }
            }
            // At zero the attempt is submitted with the answers given so far, unless a submit is
            // already under way.
            if ((_uiState.value as? AssessmentUiState.InProgress)?.isSubmitting == false) submitExam()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the countdown so no automatic submit starts once the ViewModel is cleared.
        timerJob?.cancel()
    }
}
