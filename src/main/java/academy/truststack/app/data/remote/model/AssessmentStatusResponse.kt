package academy.truststack.app.data.remote.model

/**
 * Status payload returned by GET /api/.../final/status.
 * `attempt`, `attempts` and `latestResult` may be null.
 */
data class AssessmentStatusResponse(
    val config: AssessmentConfigDto,
    val eligibility: EligibilityDto,
    val attempt: AttemptDto?,
    val attempts: List<AttemptSummaryDto>?,
    val latestResult: ResultDto?
)
