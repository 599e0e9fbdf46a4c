/*
 * Immutable snapshot of certification progress, exam result, certificate details and messages;
 * every field has a default, so a no-argument instance is the starting state.
 */
package academy.truststack.app.data.model

data class CfCertificationState(
    val loading: Boolean = false,
    val uploading: Boolean = false,
    val originUploaded: Boolean = false,
    val originStatus: String? = null,
    val originReviewNote: String = "",
    val finalPassed: Boolean = false,
    val finalScore: Int? = null,
    val finalEligible: Boolean = false,
    val certificateId: String? = null,
    val certificateStatus: String? = null,
    val verificationUrl: String? = null,
    val socialUnlock: CfSocialUnlockState = CfSocialUnlockState(),
    val alertDismissed: Boolean = false,
    val statusMessage: String? = null,
    val errorMessage: String? = null
) {
    /**
     * String checks are exact and case-sensitive; a null or whitespace-only certificateId makes
     * this false even when both statuses match.
     */
    val isApprovedAndValid: Boolean
        get() = originStatus == "approved" && certificateStatus == "valid" && !certificateId.isNullOrBlank()
}
