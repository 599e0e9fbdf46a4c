package academy.truststack.app.data.remote.model

/**
 * Summary of an attempt included in the history list.
 */
data class AttemptSummaryDto(
    val id: String,
    val attemptNumber: Int,
    val status: String,
    val score: Int?,
    val passed: Boolean?
)
