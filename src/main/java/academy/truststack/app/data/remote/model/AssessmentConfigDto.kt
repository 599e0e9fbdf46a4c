package academy.truststack.app.data.remote.model

/**
 * Assessment configuration returned as part of the status response.
 */
data class AssessmentConfigDto(
    val version: String,
    val status: String,
    val availabilityMode: String,
    val questionCount: Int,
    val durationSeconds: Int,
    val maxAttempts: Int
)
