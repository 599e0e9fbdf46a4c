package academy.truststack.app.data.remote.model

/**
 * Sent to PUT /final/autosave to save in-progress answers for the given attempt.
 */
data class AutosaveRequest(
    val attemptId: String,
    val answers: Map<String, Int>
)
