/*
 * Carries an overall eligibility flag alongside five separate non-null flags for account, course,
 * origin submission, origin approval and capstone readiness.
 */
package academy.truststack.app.data.remote.model

data class EligibilityDto(
    val eligible: Boolean,
    val accountActive: Boolean,
    val courseComplete: Boolean,
    val originSubmitted: Boolean,
    val originApproved: Boolean,
    val capstoneReady: Boolean
)
