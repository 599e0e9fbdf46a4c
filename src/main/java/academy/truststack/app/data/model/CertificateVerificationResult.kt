package academy.truststack.app.data.model

/** A found certificate with the track whose registry holds it; valid only while its status is (a blank status counts as valid). */
data class CertificateVerificationResult(
    val data: VerifyCertificateResponse,
    val track: String
) {
    val valid: Boolean
        get() = data.found && data.certificate.status.ifBlank { "valid" }.equals("valid", ignoreCase = true)
}
