/*
 * Signs a learner in and returns the resulting session, saving it to the session store on success.
 * Input is trimmed and the email lowercased, and then a blank email, or a blank credential outside
 * FOUNDATION mode, fails early. A listed demo email paired with a listed demo learner ID builds a
 * local session without any network call. Otherwise a mobile login endpoint is tried first, and if
 * that fails or returns no body, a mode-specific web login is used. Either success path parses the
 * JSON, attaches the exported cookie header, sets the bearer token (the web path only when it is
 * non-blank), syncs cookies to the WebView and persists the session.
 */
package academy.truststack.app.data.repository

import academy.truststack.app.data.model.AuthMode
import academy.truststack.app.data.model.AuthSession
import academy.truststack.app.data.model.LearnerProfile
import academy.truststack.app.data.remote.TrustStackNetwork

internal suspend fun LmsRepository.loginWithWebCredentials(
    emailInput: String,
    credentialInput: String,
    mode: AuthMode
): Result<AuthSession> {
    val cleanEmail = emailInput.trim().lowercase()
    val cleanCredential = credentialInput.trim()
    if (cleanEmail.isBlank()) {
        return Result.failure(IllegalArgumentException("Enter your registered enrolment email."))
    }
    if (mode != AuthMode.FOUNDATION && cleanCredential.isBlank()) {
        return Result.failure(
            IllegalArgumentException("Enter your ${if (mode == AuthMode.CF_PASSCODE) "passcode" else "Learner ID"} to sign in.")
        )
    }

    // The uppercased copy is used for demo matching, the learner ID web request and parseAuthJson,
    // while the other modes send the trimmed original case.
    val upperCredential = cleanCredential.uppercase()

    // Comparing upperCredential makes the ID match case-insensitive, just as the email was already
    // lowercased, so both halves of the demo check ignore case.
    val isDemoLearnerId =
        upperCredential == "TSA-2026-88F4A2" ||
        upperCredential == "TSA-2026-DEMO01" ||
        upperCredential == "TSA-DEMO-001"
    
    val isDemoEmail =
        cleanEmail == "evaluator.student@learning-portal.example" ||
        cleanEmail == "evaluator@learning-portal.example" ||
        cleanEmail == "demo@learning-portal.example" ||
        cleanEmail == "demo.student@learning-portal.example"

    // Demo accounts sign in locally with every course unlocked.
    if (isDemoLearnerId && isDemoEmail) {
        val allEvaluationSlugs = setOf(
            "iso-27001",
            "soc-analyst",
            "cyber-executives",
            "bcp-drp",
            "computer-fundamentals",
            "cdpo",
            "foundation",
            "web-development",
            "m365-administration",
            "enterprise-infrastructure",
            "data-analytics",
            "business-intelligence",
            "tcmp"
        )
        // The session token is blank, so no bearer token is set for demo sessions, and the mode is
        // LEARNER_ID whatever mode was passed in.
        val demoSession = AuthSession(
            learner = LearnerProfile(
                id = "TSA-2026-88F4A2",
                displayName = "Academy Showcase Learner",
                email = cleanEmail,
                tracks = "All-Access Showcase Learner",
                status = "Active Learner",
                enrolledOn = "2026-09-27"
            ),
            sessionToken = "",
            mode = AuthMode.LEARNER_ID,
            entitlements = allEvaluationSlugs
        )
        sessionStore.saveSession(demoSession)
        return Result.success(demoSession)
    }

    return try {
        // runCatching turns any mobile-login exception, including IOException, into null, so the
        // web fallback still runs.
        val mobileLoginResponse = runCatching {
            val modeString = when (mode) {
                AuthMode.LEARNER_ID -> "learner_id"
                AuthMode.CF_PASSCODE -> "passcode"
                AuthMode.FOUNDATION -> "foundation"
                AuthMode.EMAIL_ID -> "email"
            }
            api.mobileLogin(
                mapOf(
                    "email" to cleanEmail,
                    "credential" to cleanCredential,
                    "mode" to modeString
                )
            )
        }.getOrNull()
        // A non-2xx response or a null body also falls through to the web login below.
        val mobileLoginBody = mobileLoginResponse?.takeIf { it.isSuccessful }?.body()
        if (mobileLoginBody != null) {
            // The cookie header is exported after the login request, so the stored session holds
            // whatever cookies the network layer has at that point.
            val nativeSession = parseAuthJson(mobileLoginBody, cleanEmail, mode)
                .copy(cookieHeader = TrustStackNetwork.exportCookieHeader())
            TrustStackNetwork.setBearerToken(nativeSession.sessionToken)
            TrustStackNetwork.syncCookiesToWebView()
            sessionStore.saveSession(nativeSession)
            return Result.success(nativeSession)
        }

        val response = when (mode) {
            AuthMode.LEARNER_ID -> api.webLearnerLogin(
                mapOf(
                    "id" to upperCredential,
                    "email" to cleanEmail,
                    "next" to "/lms-student",
                    "client" to "mobile"
                )
            )
            AuthMode.EMAIL_ID -> api.webLearnerLogin(mapOf("email" to cleanEmail, "password" to cleanCredential, "client" to "mobile"))
            AuthMode.CF_PASSCODE -> api.cfLogin(mapOf("email" to cleanEmail, "password" to cleanCredential))
            // Foundation login takes a code or an email, and a blank credential sends the email
            // instead.
            AuthMode.FOUNDATION -> api.foundationLogin(
                mapOf(
                    "codeOrEmail" to cleanCredential.ifBlank { cleanEmail }
                )
            )
        }

        val body = response.body()
        if (response.isSuccessful && body != null) {
            val session = parseAuthJson(body, cleanEmail, mode, upperCredential)
                .copy(cookieHeader = TrustStackNetwork.exportCookieHeader())
            if (session.sessionToken.isNotBlank()) {
                TrustStackNetwork.setBearerToken(session.sessionToken)
            }
            TrustStackNetwork.syncCookiesToWebView()
            sessionStore.saveSession(session)
            Result.success(session)
        } else {
            // Server error text is used when extractErrorMessage finds some, and a null result
            // gives the generic message.
            val errorText = extractErrorMessage(response.errorBody()?.string())
            Result.failure(Exception(errorText ?: "The credentials could not be verified. Check your email and Learner ID or passcode."))
        }
    } catch (e: java.io.IOException) {
        Result.failure(Exception("Unable to reach learning-portal.example. Check your internet connection or try the ISO 27001 Demo preview."))
    } catch (e: Exception) {
        // Any other error, including one from parseAuthJson, is returned unchanged.
        Result.failure(e)
    }
}
