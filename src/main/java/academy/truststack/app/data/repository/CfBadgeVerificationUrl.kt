/*
 * Looks up the badge verification URL through the API, and on any thrown error or missing value
 * returns a portal verify link instead.
 */
package academy.truststack.app.data.repository

internal suspend fun LmsRepository.fetchCfBadgeVerificationUrl(fallbackCertId: String?): String {
    val fallback = if (!fallbackCertId.isNullOrBlank()) {
        "https://learning-portal.example/verify?id=$fallbackCertId"
    } else {
        "https://learning-portal.example/verify"
    }
    val response = try {
        api.getCfBadge()
    } catch (e: Exception) {
        return fallback
    }
    return try {
        // A missing body, a badge that is not an object, or a JSON null URL each falls to the
        // fallback, and asString errors are caught below.
        response.body()
            ?.get("badge")
            ?.takeIf { it.isJsonObject }
            ?.asJsonObject
            ?.get("verificationUrl")
            ?.takeIf { !it.isJsonNull }
            ?.asString
            ?: fallback
    } catch (e: Exception) {
        fallback
    }
}
