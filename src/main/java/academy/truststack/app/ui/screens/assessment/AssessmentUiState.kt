/*
 * Sealed set of exam screen states: loading, status shown, attempt in progress, completed with a
 * result, or failed with a message.
 */
package academy.truststack.app.ui.screens.assessment

import academy.truststack.app.data.remote.model.AssessmentStatusResponse
import academy.truststack.app.data.remote.model.AttemptDto
import academy.truststack.app.data.remote.model.ResultDto

sealed interface AssessmentUiState {
    object Loading : AssessmentUiState
    /**
     * Status view; isBusyStarting and error default to idle and none, so a new status needs only
     * the response and canStart.
     */
    data class StatusLoaded(
        val statusResponse: AssessmentStatusResponse,
        val canStart: Boolean,
        val isBusyStarting: Boolean = false,
        val error: String? = null
    ) : AssessmentUiState
    /**
     * Active attempt with its answers and remaining seconds; the saving, submitting and error
     * fields default to off.
     */
    data class InProgress(
        val attempt: AttemptDto,
        val answers: Map<String, Int>, // questionId -> selectedIndex
        val remainingSeconds: Int,
        val isSaving: Boolean = false,
        val isSubmitting: Boolean = false,
        val error: String? = null
    ) : AssessmentUiState
    data class Completed(val result: ResultDto) : AssessmentUiState
    data class Error(val message: String) : AssessmentUiState
}
