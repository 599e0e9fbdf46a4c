package academy.truststack.app.data.model

/** A found certificate with the track whose registry holds it. */
data class CertificateVerificationResult(
    val data: VerifyCertificateResponse,
    val track: String
) {
    val valid: Boolean
        get() = data.found
}
