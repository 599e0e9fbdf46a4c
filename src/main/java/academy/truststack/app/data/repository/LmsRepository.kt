/*
 * Wraps the curriculum asset, the stored session and the remote API behind suspend functions for
 * the app. Calls reach the network through the shared API object, and auth state (bearer token and
 * cookies) lives in the network singleton, so sign-in, sign-out and session restore change what
 * every later request carries. Sign-in methods clear that auth state first, call the endpoint for
 * the chosen mode, turn the JSON reply into an AuthSession and save it to the secure store. The
 * Computer Fundamentals methods read progress, final-exam status, certificate and social-unlock
 * state and combine them into one bundle. Most remote calls trap their own errors and return a
 * Result, null or an empty string.
 */
package academy.truststack.app.data.repository

import academy.truststack.app.data.local.SecureSessionStore
import academy.truststack.app.data.model.AiChatRequest
import academy.truststack.app.data.model.AuthMode
import academy.truststack.app.data.model.AuthSession
import academy.truststack.app.data.model.CertificateVerificationResult
import academy.truststack.app.data.model.CfCertificationState
import academy.truststack.app.data.model.CfSocialUnlockState
import academy.truststack.app.data.model.CurriculumBundle
import academy.truststack.app.data.model.LearnerProfile
import academy.truststack.app.data.model.ModuleProgressRecord
import academy.truststack.app.data.model.ResumePointer
import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.data.remote.TrustStackNetwork

import android.content.Context
import android.net.Uri

import com.google.gson.Gson
import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Blocking work runs on Dispatchers.IO inside each suspend function, so callers may use them from
 * the main thread; the plain functions here do not switch threads.
 */
class LmsRepository(
    private val context: Context,
    internal val sessionStore: SecureSessionStore
) {
    /**
     * Shared with the network singleton, so after clearAuth, setBearerToken or importCookieHeader
     * every call through this object sends the new auth state.
     */
    internal val api = TrustStackNetwork.api
    private val gson = Gson()
    /**
     * Null means the curriculum has not been read yet. Volatile makes a list written on an IO
     * thread visible to callers on other threads.
     */
    @Volatile
    private var cachedCourses: List<UnifiedCourse>? = null

    suspend fun loadCurriculum(): List<UnifiedCourse> = withContext(Dispatchers.IO) {
        // After the first successful read the asset is never parsed again, even when that read
        // produced an empty list.
        cachedCourses?.let { return@withContext it }
        val json = context.assets.open("truststack_lms_curriculum.json").bufferedReader(Charsets.UTF_8).use { it.readText() }
        val bundle = gson.fromJson(json, CurriculumBundle::class.java)
        // Gson returns null for an empty document, and a bundle may lack courses; both cases give
        // an empty list, which is then cached.
        val courses = bundle?.courses.orEmpty()
        cachedCourses = courses
        return@withContext courses
    }

    /**
     * Puts a stored session back into the network layer, typically at app start, and returns it
     * unchanged; it returns null when nothing is saved.
     */
    fun restoreSavedSession(): AuthSession? {
        val session = sessionStore.loadSession()
        if (session != null) {
            // Blank values are skipped, so a demo session, whose token is blank, installs no
            // bearer header.
            if (session.sessionToken.isNotBlank()) {
                TrustStackNetwork.setBearerToken(session.sessionToken)
            }
            if (session.cookieHeader.isNotBlank()) {
                TrustStackNetwork.importCookieHeader(session.cookieHeader)
                // Cookies go to the WebView too, so pages opened there share the restored login.
                TrustStackNetwork.syncCookiesToWebView()
            }
        }
        return session
    }

    /**
     * The progress map and resume pointer are only relayed to the secure store; this class adds no
     * caching or merging.
     */
    fun loadProgressMap(): Map<String, ModuleProgressRecord> = sessionStore.loadProgressMap()
    fun saveProgressMap(map: Map<String, ModuleProgressRecord>) = sessionStore.saveProgressMap(map)
    fun loadResumePointer(): ResumePointer = sessionStore.loadResumePointer()
    fun saveResumePointer(pointer: ResumePointer) = sessionStore.saveResumePointer(pointer)

    suspend fun signOut(): Unit = withContext(Dispatchers.IO) {
        // Any server logout failure is ignored, so local sign-out still happens when the device is
        // offline.
        runCatching { api.webLearnerLogout() }
        // In-memory auth is cleared before the stored session, so no later request can send the
        // old token, even if clearing storage fails.
        TrustStackNetwork.clearAuth()
        sessionStore.clearSession()
    }

    /**
     * Builds a fixed local preview session without a network call: it is flagged as demo and has
     * no entitlements, so it unlocks no course.
     */
    suspend fun loginDemoShowcase(): AuthSession = withContext(Dispatchers.IO) {
        val profile = LearnerProfile(
            id = "TSA-DEMO-PREVIEW",
            displayName = "Demo LMS Evaluator",
            email = "evaluator.student@learning-portal.example",
            tracks = "Demo LMS Platforms Preview",
            status = "Demo Preview",
            enrolledOn = "2026-09-27"
        )
        val session = AuthSession(
            learner = profile,
            sessionToken = "",
            mode = AuthMode.LEARNER_ID,
            isDemo = true,
            entitlements = emptySet()
        )
        sessionStore.saveSession(session)
        session
    }

    /**
     * Builds a fixed local session that is not flagged as demo and carries 13 course entitlement
     * slugs, with no network call and a blank token.
     */
    suspend fun loginFullLmsDemo(): AuthSession = withContext(Dispatchers.IO) {
        val profile = LearnerProfile(
            id = "TSA-2026-88F4A2",
            displayName = "Authority Full LMS Demo",
            email = "evaluator.student@learning-portal.example",
            tracks = "Full LMS Demo (All Courses & Modules)",
            status = "Full Demo Access",
            enrolledOn = "2026-09-27"
        )
        val session = AuthSession(
            learner = profile,
            sessionToken = "",
            mode = AuthMode.LEARNER_ID,
            isDemo = false,
            entitlements = setOf(
                "iso-27001", "soc-analyst", "cyber-executives", "bcp-drp",
                "computer-fundamentals", "cdpo", "foundation",
                "web-development", "m365-administration", "enterprise-infrastructure",
                "data-analytics", "business-intelligence", "tcmp"
            )
        )
        sessionStore.saveSession(session)
        session
    }

    /**
     * Signs in against the endpoint that matches the mode. Blank input, an HTTP error, an empty
     * body or a parse error all become Result.failure rather than an exception.
     */
    suspend fun loginWithWebCredentialsDirect(
        emailInput: String,
        credentialInput: String,
        mode: AuthMode
    ): Result<AuthSession> = withContext(Dispatchers.IO) {
        runCatching {
            // The email is trimmed and lowercased. A learner ID is uppercased below, so " tsa-1 "
            // is sent as "TSA-1".
            val email = emailInput.trim().lowercase()
            val credential = credentialInput.trim()
            require(email.isNotBlank()) { "Email is required." }
            require(credential.isNotBlank()) { "Password or Learner ID is required." }

            when (mode) {
                AuthMode.LEARNER_ID -> {
                    // Tokens and cookies from an earlier account are dropped first, so the login
                    // request does not go out as another learner.
                    TrustStackNetwork.clearAuth()
                    val response = api.webLearnerLogin(
                        mapOf(
                            "email" to email,
                            "learnerId" to credential.uppercase()
                        )
                    )
                    // The server's own "error" text is preferred; the generic message is used only
                    // when the error body has no readable one.
                    if (!response.isSuccessful || response.body() == null) {
                        val message = extractErrorMessage(response.errorBody()?.string())
                        error(message ?: "Invalid email or Learner ID. Please check your credentials and try again.")
                    }
                    // Safe to force here because the check above throws whenever the body is null.
                    val body = response.body()!!
                    // Cookies set by the login response go to the WebView before the session is
                    // saved, so web pages opened next are signed in.
                    TrustStackNetwork.syncCookiesToWebView()
                    // The uppercased learner ID is the fallback id for when the reply's learner
                    // object has neither "id" nor "code".
                    val session = parseAuthJson(body, email, mode, credential.uppercase())
                    sessionStore.saveSession(session)
                    session
                }

                AuthMode.CF_PASSCODE -> {
                    TrustStackNetwork.clearAuth()
                    val response = api.cfLogin(
                        mapOf("email" to email, "password" to credential)
                    )
                    if (!response.isSuccessful || response.body() == null) {
                        val message = extractErrorMessage(response.errorBody()?.string())
                        error(message ?: "Computer Fundamentals sign-in failed.")
                    }
                    val body = response.body()!!
                    TrustStackNetwork.syncCookiesToWebView()
                    val session = parseAuthJson(body, email, mode)
                    sessionStore.saveSession(session)
                    session
                }

                AuthMode.FOUNDATION -> {
                    TrustStackNetwork.clearAuth()
                    val response = api.foundationLogin(
                        mapOf("email" to email, "password" to credential)
                    )
                    if (!response.isSuccessful || response.body() == null) {
                        val message = extractErrorMessage(response.errorBody()?.string())
                        error(message ?: "Foundation School sign-in failed.")
                    }
                    val body = response.body()!!
                    TrustStackNetwork.syncCookiesToWebView()
                    val session = parseAuthJson(body, email, mode)
                    sessionStore.saveSession(session)
                    session
                }

                // This mode is rejected inside runCatching, so callers receive a failure Result
                // and no exception.
                AuthMode.EMAIL_ID -> error("Email sign-in is not supported here.")
            }
        }
    }

    /**
     * Maps a login reply to an AuthSession. Each profile field takes the first non-null JSON value
     * among its candidate keys and falls back to a default, so a reply without a "learner" object
     * still produces a usable session.
     */
    internal fun parseAuthJson(
        body: JsonObject,
        fallbackEmail: String,
        mode: AuthMode,
        fallbackId: String = ""
    ): AuthSession {
        val learner = body.getAsJsonObject("learner")
        // Missing keys and JSON nulls both give null, so the elvis chains below move on to the
        // next candidate.
        fun str(name: String): String? = learner?.get(name)?.takeIf { !it.isJsonNull }?.asString

        // Id precedence is "id", then "code", then the passed fallback, then a fixed placeholder;
        // the result is uppercased when the profile is built.
        val id = str("id") ?: str("code") ?: fallbackId.ifBlank { "TSA-LEARNER" }
        // Without a name from the server, derive one from the local part of the e-mail address
        val fullName = str("display_name")
            ?: str("fullName")
            ?: str("full_name")
            ?: fallbackEmail.substringBefore("@").replace(".", " ").split(" ").joinToString(" ") { part ->
                part.replaceFirstChar { it.uppercase() }
            }
        // The e-mail in the reply wins over the typed one, and the typed one is already trimmed
        // and lowercased.
        val email = str("email") ?: fallbackEmail
        // When the reply has no track, the default depends on the mode, and that text also drives
        // entitlement inference below.
        val tracks = str("track")
            ?: when (mode) {
                AuthMode.CF_PASSCODE -> "Computer Fundamentals & Digital Literacy"
                AuthMode.FOUNDATION -> "Cybersecurity Foundation School"
                else -> "Learning Portal Learner"
            }
        val status = str("status") ?: "Active Learner"
        val enrolledOn = str("enrolled_on") ?: ""
        // The token sits at the top level of the reply, not inside "learner"; if it is absent it
        // is stored as blank.
        val sessionToken = body.get("sessionToken")?.takeIf { !it.isJsonNull }?.asString ?: ""

        val entitlementsArray = body.getAsJsonArray("entitlements")
        // A non-empty server list is used as sent, minus nulls and lowercased. Only a missing or
        // empty list falls back to guessing from the track text.
        val entitlements = if (entitlementsArray != null && entitlementsArray.size() > 0) {
            entitlementsArray.filter { !it.isJsonNull }.map { it.asString.lowercase() }.toSet()
        } else {
            inferEntitlementsFromTrack(tracks, mode)
        }

        val profile = LearnerProfile(
            id = id.uppercase(),
            displayName = fullName,
            email = email,
            tracks = tracks,
            status = status,
            enrolledOn = enrolledOn
        )
        return AuthSession(
            learner = profile,
            sessionToken = sessionToken,
            mode = mode,
            isDemo = false,
            entitlements = entitlements
        )
    }

    /**
     * Guesses entitlement slugs from free-text track names by plain substring matching. The result
     * is a set, so keywords that map to the same slug add it once; for example "ISO 27001 Lead"
     * matches both "iso" and "27001" and yields only iso-27001.
     */
    private fun inferEntitlementsFromTrack(tracks: String, mode: AuthMode): Set<String> {
        val lower = tracks.lowercase()
        val entitlements = mutableSetOf<String>()
        // The mode grants its own course even when the track text does not name it.
        if (mode == AuthMode.FOUNDATION || lower.contains("foundation")) entitlements.add("foundation")
        if (mode == AuthMode.CF_PASSCODE || lower.contains("computer fundamental")) entitlements.add("computer-fundamentals")
        // A track naming a bundle adds eight course slugs at once, and the alias loop below may
        // add more.
        if (lower.contains("all 8") || lower.contains("bundle")) {
            entitlements.addAll(listOf("soc-analyst", "digital-forensics", "threat-intelligence", "penetration-testing", "cloud-security", "governance-grc", "malware-analysis", "security-engineering"))
        }
        val aliases = mapOf(
            "soc" to "soc-analyst", "forensic" to "digital-forensics",
            "threat" to "threat-intelligence", "penetration" to "penetration-testing",
            "cloud" to "cloud-security", "grc" to "governance-grc",
            "governance" to "governance-grc", "malware" to "malware-analysis",
            "security engineering" to "security-engineering", "iso" to "iso-27001",
            "27001" to "iso-27001", "executive" to "cyber-executives",
            "bcp" to "bcp-drp", "drp" to "bcp-drp", "audit" to "is-audit",
            "virtual" to "virtual-assistance", "communication" to "cybersecurity-communication",
            "cdpo" to "cdpo", "data protection" to "cdpo",
            "web" to "web-development", "m365" to "m365-administration",
            "microsoft 365" to "m365-administration",
            "enterprise infrastructure" to "enterprise-infrastructure",
            "infrastructure" to "enterprise-infrastructure",
            "data analytics" to "data-analytics",
            "business intelligence" to "business-intelligence",
            "tcmp" to "tcmp", "cyberthreat mitigation" to "tcmp"
        )
        // Every alias is tested, not only the first match, so one track string can grant several
        // slugs.
        for ((keyword, ent) in aliases) {
            if (lower.contains(keyword)) entitlements.add(ent)
        }
        return entitlements
    }

    /**
     * Reports module progress to the server and never throws: any network or conversion error is
     * swallowed, so local progress stays the record of truth if the call fails.
     */
    suspend fun syncModuleProgressRemote(
        courseSlug: String,
        moduleId: String,
        completed: Boolean,
        percent: Int,
        view: String,
        answers: List<Int>? = null,
        practiceResponse: String? = null
    ): Unit = withContext(Dispatchers.IO) {
        // Computer Fundamentals uses its own endpoint and payload shape; other courses use the
        // generic LMS progress call below.
        if (courseSlug == "computer-fundamentals") {
            runCatching {
                val payload = mutableMapOf<String, Any>(
                    "module_id" to moduleId,
                    "practice_completed" to completed,
                    "practice_response" to view
                )
                if (answers != null) {
                    // Answers become 1-based keys, so [2, 0, 3] is sent as quiz_q1=2, quiz_q2=0,
                    // quiz_q3=3. The percent is sent only when no answers are given.
                    answers.forEachIndexed { i, v -> payload["quiz_q${i + 1}"] = v }
                } else {
                    payload["quiz_score"] = percent
                }
                // A blank learner response falls back to the view name, so the field is always
                // present.
                if (!practiceResponse.isNullOrBlank()) {
                    payload["learner_response"] = practiceResponse
                } else {
                    payload["learner_response"] = view
                }
                api.putCfProgress(payload)
            }
            // Returns here so a Computer Fundamentals update never also goes to the generic
            // endpoint.
            return@withContext
        }
        runCatching {
            val payload = mutableMapOf<String, Any>(
                "track" to courseSlug,
                "moduleNumber" to moduleId.toInt(),
                "score" to percent,
                "status" to if (completed) "completed" else "in_progress",
                "attemptedAt" to java.time.Instant.now().toString()
            )
            api.putLmsProgress(payload)
        }
    }

    /**
     * Asks the AI endpoint about a module and sends the module title, lesson text and practice
     * prompt as context. It returns the trimmed answer or throws with the server's error message
     * or a generic one.
     */
    suspend fun askBrainbox(
        question: String,
        course: UnifiedCourse,
        module: UnifiedModule,
        mode: String = "explain"
    ): String = withContext(Dispatchers.IO) {
        val authLane: String
        val authHeaders = mutableListOf<String>()
        // The Computer Fundamentals lane sends no bearer header; other courses send the current
        // bearer token when one is set.
        if (course.slug == "computer-fundamentals") {
            authLane = "cf"
        } else {
            TrustStackNetwork.getBearerToken()?.let { token ->
                authHeaders.add("Bearer $token")
            }
            authLane = "learner"
        }
        // A blank placeholder makes the loop below run once even without a token; it is sent as a
        // null header.
        if (authHeaders.isEmpty()) {
            authHeaders.add("")
        }

        var errorBody: String? = null
        // The list holds at most one entry here. A thrown exception skips that entry and leaves
        // any earlier error body in place.
        for (auth in authHeaders) {
            try {
                val rawResponse = api.askAi(
                    AiChatRequest(
                        message = question,
                        authLane = authLane,
                        authHeader = auth.ifBlank { null },
                        track = course.slug,
                        moduleNumber = module.number.toString(),
                        moduleTitle = module.title,
                        lesson = module.ebookMarkdown,
                        practice = module.practicePrompt,
                        activeTab = mode,
                        store = true,
                        fromPage = "lms-android"
                    )
                )
                if (rawResponse.isSuccessful) {
                    // An empty body yields an empty answer
                    return@withContext rawResponse.body()?.text.orEmpty().trim()
                }
                // Keeps the latest error body so its "error" field can become the thrown message
                // after the loop.
                errorBody = rawResponse.errorBody()?.string() ?: ""
            } catch (e: Exception) {
                // Try the next auth header
            }
        }
        val message = extractErrorMessage(errorBody)
        error(message ?: "BrainBox AI is temporarily unavailable. Password learners may need a valid auth session.")
    }

    /**
     * Looks up a certificate id on the main and Foundation endpoints and returns the first match
     * tagged with its track, or null. A blank id throws before any network call.
     */
    suspend fun verifyCertificate(credentialId: String): CertificateVerificationResult? = withContext(Dispatchers.IO) {
        val id = credentialId.trim()
        require(id.isNotBlank()) { "Certificate ID is required." }
        runCatching {
            val rawResponse = api.verifyCertificate(id)
            val body = rawResponse.body()
            // Ids starting with "TSA-F-" (in any case) are treated as Foundation certificates,
            // whichever endpoint answers.
            val foundationByPrefix = id.uppercase().startsWith("TSA-F-")
            if (rawResponse.isSuccessful && body != null) {
                // A successful main lookup that says the id is not found ends the search at once
                // with null; no other endpoint is tried.
                if (!body.found) {
                    return@withContext null
                }
                // Found records marked "new", or with a Foundation prefix, are returned as
                // Foundation, with their track text replaced.
                if (body.certificate.version == "new" || foundationByPrefix) {
                    return@withContext CertificateVerificationResult(data = body.copy(track = "Foundation School"), track = "foundation")
                }
            }
            // For prefixed ids the Foundation endpoint has the final word: a miss returns null
            // without trying the fallbacks below.
            if (foundationByPrefix) {
                val foundationResponse = api.verifyFoundationCertificate(id)
                val foundationBody = foundationResponse.body()
                if (foundationResponse.isSuccessful && foundationBody != null && foundationBody.found) {
                    return@withContext CertificateVerificationResult(data = foundationBody, track = "foundation")
                }
                return@withContext null
            }
            // A null result here, or an exception in this block, moves on to the Foundation lookup
            // below, and after that to the main endpoint again.
            null
        }.getOrNull() ?: runCatching {
            val foundationResponse = api.verifyFoundationCertificate(id)
            val foundationBody = foundationResponse.body()
            if (foundationResponse.isSuccessful && foundationBody != null && foundationBody.found) {
                return@withContext CertificateVerificationResult(data = foundationBody, track = "foundation")
            }
            null
        }.getOrNull() ?: run {
            val rawResponse = api.verifyCertificate(id)
            val body = rawResponse.body()
            if (rawResponse.isSuccessful && body != null && body.found) {
                return@withContext CertificateVerificationResult(data = body, track = "computerFundamentals")
            }
            return@withContext null
        }
    }

    /**
     * Reads the "error" string from a JSON error body, so {"error":"Locked"} gives "Locked". Blank
     * input, text that is not JSON, or a missing field gives null, so callers use their own
     * message.
     */
    internal fun extractErrorMessage(rawError: String?): String? {
        if (rawError.isNullOrBlank()) return null
        return runCatching {
            gson.fromJson(rawError, JsonObject::class.java)?.get("error")?.asString
        }.getOrNull()
    }

    private fun parseSocialUnlockJson(obj: JsonObject?): CfSocialUnlockState {
        if (obj == null) return CfSocialUnlockState()
        // A missing or null flag counts as false, so a missing object gives a state with every
        // step undone.
        fun flag(name: String) = obj.get(name)?.takeIf { !it.isJsonNull }?.asBoolean == true
        return CfSocialUnlockState(
            followedFacebook = flag("followedFacebook"),
            followedX = flag("followedX"),
            sharedBadge = flag("sharedBadge")
        )
    }

    /**
     * Pairs the certification state with progress records keyed as "computer-fundamentals:<module
     * id>", the key used below.
     */
    data class CfRemoteBundle(
        val certState: CfCertificationState,
        val moduleRecords: Map<String, ModuleProgressRecord>
    )

    /**
     * Builds the Computer Fundamentals certification state and per-module records from the
     * progress reply plus an optional final-exam call. Any failure in the main call returns null
     * rather than partial data.
     */
    suspend fun fetchCfRemoteBundle(): CfRemoteBundle? = withContext(Dispatchers.IO) {
        try {
            TrustStackNetwork.syncCookiesToWebView()
            val rawResponse = api.getCfProgress()
            // A null body returns before the success check, so both a missing body and an HTTP
            // error give null.
            val root = rawResponse.body() ?: return@withContext null
            if (!rawResponse.isSuccessful) return@withContext null

            val records = mutableMapOf<String, ModuleProgressRecord>()
            root.getAsJsonArray("progress")?.forEach { element ->
                if (!element.isJsonObject) return@forEach
                val entry = element.asJsonObject
                val moduleId = entry.get("module_id")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                if (moduleId.isBlank()) return@forEach
                records["computer-fundamentals:$moduleId"] = ModuleProgressRecord(
                    courseSlug = "computer-fundamentals",
                    moduleId = moduleId,
                    completed = entry.get("completed")?.takeIf { !it.isJsonNull }?.asBoolean == true,
                    quizScore = entry.get("score")?.takeIf { !it.isJsonNull }?.asInt,
                    practiceSubmitted = entry.get("practice_done")?.takeIf { !it.isJsonNull }?.asBoolean == true,
                    practiceDraft = entry.get("practice_response")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                )
            }

            val origin = root.get("origin")?.takeIf { it.isJsonObject }?.asJsonObject
            val cert = root.get("certificate")?.takeIf { it.isJsonObject }?.asJsonObject
            val social = root.get("socialUnlock")?.takeIf { it.isJsonObject }?.asJsonObject

            var finalEligible = false
            var finalPassed = false
            var finalScore: Int? = null
            // The final exam status is optional; failures leave the defaults in place
            runCatching {
                val finalResponse = api.getCfFinalStatus()
                val finalStatus = finalResponse.body()
                if (finalResponse.isSuccessful && finalStatus != null) {
                    finalEligible = finalStatus.get("eligibility")?.takeIf { it.isJsonObject }
                        ?.asJsonObject?.get("eligible")?.takeIf { !it.isJsonNull }?.asBoolean == true
                    val latest = finalStatus.get("latestResult")?.takeIf { it.isJsonObject }?.asJsonObject
                    if (latest != null && latest.get("passed")?.takeIf { !it.isJsonNull }?.asBoolean == true) {
                        finalPassed = true
                        finalScore = latest.get("score")?.takeIf { !it.isJsonNull }?.asInt
                    } else {
                        // With no passing latest result, the attempts are scanned; each passing
                        // attempt overwrites the score, so the last passing attempt in the array
                        // sets finalScore.
                        finalStatus.getAsJsonArray("attempts")?.forEach { attemptElement ->
                            if (attemptElement.isJsonObject) {
                                val attempt = attemptElement.asJsonObject
                                if (attempt.get("passed")?.takeIf { !it.isJsonNull }?.asBoolean == true) {
                                    finalPassed = true
                                    finalScore = attempt.get("score")?.takeIf { !it.isJsonNull }?.asInt
                                }
                            }
                        }
                    }
                }
            }

            val certId = cert?.get("id")?.takeIf { !it.isJsonNull }?.asString
            val certStatus = cert?.get("status")?.takeIf { !it.isJsonNull }?.asString
            // A server origin status wins. Without one, "approved" is inferred only when the
            // learner is eligible for the final and the certificate status is "valid"; otherwise
            // it stays null.
            val originStatus = origin?.get("status")?.takeIf { !it.isJsonNull }?.asString
                ?: if (finalEligible && certStatus == "valid") "approved" else null

            val cfCert = CfCertificationState(
                originUploaded = false,
                originStatus = originStatus,
                originReviewNote = origin?.get("review_note")?.takeIf { !it.isJsonNull }?.asString.orEmpty(),
                finalPassed = finalPassed,
                finalScore = finalScore,
                finalEligible = finalEligible,
                certificateId = certId,
                certificateStatus = certStatus,
                verificationUrl = certId?.let { "https://learning-portal.example/verify?id=$it" },
                socialUnlock = parseSocialUnlockJson(social)
            )
            CfRemoteBundle(cfCert, records)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Uploads a Certificate of Origin file after checking its size and content type. Every failure
     * comes back as Result.failure whose message is shown to the user.
     */
    suspend fun uploadCfOriginDocument(uri: Uri): Result<JsonObject> = withContext(Dispatchers.IO) {
        runCatching {
            val resolver = context.contentResolver
            // A provider that returns no stream becomes a failure here, not a null-pointer error.
            val input = resolver.openInputStream(uri) ?: error("Could not read selected file.")
            val bytes = input.use { it.readBytes() }
            if (bytes.isEmpty()) error("Selected file is empty.")
            // The limit is 5 * 1024 * 1024 = 5,242,880 bytes, checked after reading the whole file
            // into memory.
            if (bytes.size > 5 * 1024 * 1024) error("Choose a PDF, PNG or JPEG under 5 MB.")
            // Detect the document type from its magic bytes
            val mime = when {
                // The type comes from the leading bytes, not the file name or the provider's MIME
                // type, and the first matching branch wins; anything else is rejected before
                // upload.
                bytes.size >= 5 && String(bytes, 0, 5, Charsets.US_ASCII) == "%PDF-" -> "application/pdf"
                bytes.size >= 8 && bytes[0] == 0x89.toByte() && bytes[1] == 0x50.toByte() &&
                    bytes[2] == 0x4E.toByte() && bytes[3] == 0x47.toByte() -> "image/png"
                bytes.size >= 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() &&
                    bytes[2] == 0xFF.toByte() -> "image/jpeg"
                else -> error("Upload a valid PDF, PNG or JPEG document (up to 5 MB).")
            }
            // The raw bytes are sent with the detected media type.
            val body = bytes.toRequestBody(mime.toMediaType())
            val rawResponse = api.uploadCfOrigin(body)
            val json = rawResponse.body()
            if (!rawResponse.isSuccessful || json == null) {
                val msg = extractErrorMessage(rawResponse.errorBody()?.string())
                error(msg ?: "Could not upload Certificate of Origin. Please try again.")
            }
            json
        }.recoverCatching {
            throw Exception(it.message ?: "Upload failed. Check your internet connection.")
        }
    }

    /**
     * Records one social-unlock step on the server and returns the updated flags; if the reply has
     * no "socialUnlock" object, every flag reads false.
     */
    suspend fun recordCfSocialStep(step: String): Result<CfSocialUnlockState> = withContext(Dispatchers.IO) {
        runCatching {
            val rawResponse = api.postCfSocialUnlock(mapOf("step" to step))
            val root = rawResponse.body()
            if (!rawResponse.isSuccessful || root == null) {
                val msg = extractErrorMessage(rawResponse.errorBody()?.string())
                error(msg ?: "Could not save unlock step.")
            }
            parseSocialUnlockJson(root.get("socialUnlock")?.takeIf { it.isJsonObject }?.asJsonObject)
        }
    }

    /**
     * Returns a link for sharing the badge and never throws: a server link path comes first, then
     * a link built from the certificate id, then an empty string.
     */
    suspend fun fetchCfBadgeVerificationUrl(fallbackCertId: String): String = withContext(Dispatchers.IO) {
        runCatching {
            val rawResponse = api.getCfCertificate()
            val root = rawResponse.body()
            if (!rawResponse.isSuccessful || root == null) return@runCatching ""
            val certificate = root.getAsJsonObject("certificate")
            val badge = certificate?.getAsJsonObject("socialBadgeUnlock")
            val linkPath = badge?.get("verificationLinkPath")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
            // The fallback id is used only when the server certificate has no id; a blank fallback
            // leads to the empty result.
            val certId = certificate?.get("id")?.takeIf { !it.isJsonNull }?.asString ?: fallbackCertId
            when {
                linkPath.isNotBlank() -> "https://learning-portal.example$linkPath"
                certId.isNotBlank() -> "https://learning-portal.example/verify?id=$certId"
                else -> ""
            }
        }.getOrElse { "" }
    }

    /**
     * Checks whether the certificate can be collected and returns the link to open it. A failure
     * carries the server's message or a prompt to finish the social steps.
     */
    suspend fun checkCfCertificateCollectable(): Result<String> = withContext(Dispatchers.IO) {
        try {
            TrustStackNetwork.syncCookiesToWebView()
            val rawResponse = api.getCfCertificate()
            val result = rawResponse.body()
            // Collection needs "canCollect" to be true; a missing flag counts as not collectable.
            if (rawResponse.isSuccessful && result != null && result.get("canCollect")?.asBoolean == true) {
                val cert = result.get("certificate")?.takeIf { it.isJsonObject }?.asJsonObject
                val certId = cert?.get("id")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                if (certId.isNotBlank()) {
                    // With an id, the link opens the verification page in certificate view;
                    // without one, it points at the generic certificate view path.
                    Result.success("https://learning-portal.example/verify?id=$certId&view=certificate")
                } else {
                    Result.success("https://learning-portal.example/api/computer-fundamentals/certificate?format=view")
                }
            } else {
                val msg = extractErrorMessage(rawResponse.errorBody()?.string())
                Result.failure(Exception(msg ?: "Complete all 3 social unlock steps before downloading your Certificate."))
            }
        } catch (e: Exception) {
            // Any exception, including one from reading the reply, is reported as a connection
            // problem.
            Result.failure(Exception("Unable to reach certificate service. Check your connection."))
        }
    }
}
