/*
 * Holds the outcome of a certificate check: a required validity flag, plus record status,
 * certificate details and error text that may each be null.
 */
package academy.truststack.app.data.remote.model

data class CertificateVerificationResponse(
    val valid: Boolean,
    val recordStatus: String?,
    val certificateId: String?,
    val holder: String?,
    val course: String?,
    val issuedAt: String?,
    val issuer: String?,
    val error: String?
)
