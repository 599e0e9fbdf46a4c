package academy.truststack.app.data.model

/** Answer of the certificate verify endpoints (LMS and Foundation School). */
data class VerifyCertificateResponse(
    val found: Boolean = false,
    val track: String? = null,
    val certificate: VerifiedCertificate = VerifiedCertificate()
)

data class VerifiedCertificate(
    val id: String = "",
    val holder: String = "",
    val course: String = "",
    val issuedAt: String = "",
    val status: String = "",
    val version: String = ""
)
