package academy.truststack.app.data.remote.model

/**
 * Represents a single assessment attempt.
 * `answers` maps question ID to the chosen option index.
 */
data class AttemptDto(
    val id: String,
    val status: String,
    val startedAt: String?,
    val deadlineAt: String?,
    val questions: List<QuestionDto>?,
    val answers: Map<String, Int>?
)
