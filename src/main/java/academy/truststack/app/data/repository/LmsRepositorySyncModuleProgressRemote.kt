/*
 * Sends one module's progress to the server by up to two routes: a cookie-based web update for one
 * course, then a bearer-token mobile save with a fallback endpoint. Every call is wrapped in
 * runCatching, so callers never see a network error.
 */
package academy.truststack.app.data.repository

import academy.truststack.app.data.remote.TrustStackNetwork

internal suspend fun LmsRepository.syncModuleProgressRemote(
    courseSlug: String,
    moduleId: String,
    answers: List<Int>?,
    practiceResponse: String?,
    view: String,
    completed: Boolean,
    percent: Int,
) {
    if (courseSlug == "computer-fundamentals" && TrustStackNetwork.getCookiesForHost().isNotEmpty()) {
        val webBody = mutableMapOf<String, Any>("moduleId" to moduleId)
        answers?.let { if (it.isNotEmpty()) webBody["answers"] = it }
        practiceResponse?.takeIf { it.isNotBlank() }?.let {
            webBody["practiceDone"] = true
            webBody["practiceResponse"] = it
        }
        // The map always holds moduleId, so a size above 1 means answers or a practice response
        // were added; otherwise no web request is made.
        if (webBody.size > 1) {
            runCatching { api.putCfProgress(webBody) }
        }
    }
    // Without a bearer token only the mobile save is skipped; the web update above has already
    // run.
    if (TrustStackNetwork.bearerToken.isBlank()) return
    val mobileBody = mapOf(
        "courseSlug" to courseSlug,
        "moduleId" to moduleId,
        "view" to view,
        "status" to if (completed) "completed" else "in_progress",
        "percent" to percent,
    )
    val ok = runCatching { api.mobileSaveProgress(mobileBody) }.isSuccess
    // A failed mobile save is retried once with the same body on the LMS endpoint.
    if (!ok) {
        runCatching { api.putLmsProgress(mobileBody) }
    }
}
