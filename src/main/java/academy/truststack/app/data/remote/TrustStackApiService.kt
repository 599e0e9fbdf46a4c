/*
 * Declares the TrustStack HTTP endpoints as suspend functions for Retrofit to implement. Most
 * calls return Response<JsonObject>, so a non-2xx status comes back as a value rather than a
 * thrown exception, and callers must check isSuccessful and read fields from raw JSON themselves.
 * Paths have no leading slash, so Retrofit resolves each one against the client's base URL. No
 * method takes a token or cookie parameter, so any session must reach requests through the client
 * these calls run on.
 */
package academy.truststack.app.data.remote

import academy.truststack.app.data.model.AiChatRequest
import academy.truststack.app.data.model.AiChatResponse
import academy.truststack.app.data.model.VerifyCertificateResponse
import academy.truststack.app.data.remote.model.AssessmentStatusResponse
import academy.truststack.app.data.remote.model.AutosaveRequest
import academy.truststack.app.data.remote.model.CertificateVerificationResponse
import academy.truststack.app.data.remote.model.LoginRequest
import academy.truststack.app.data.remote.model.LoginResponse
import academy.truststack.app.data.remote.model.StartAttemptResponse
import academy.truststack.app.data.remote.model.SubmitRequest
import academy.truststack.app.data.remote.model.SubmitResponse
import com.google.gson.JsonObject
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit interface for the TrustStack API endpoints used by the mobile app.
 */
@JvmSuppressWildcards
interface TrustStackApiService {

    companion object {
        fun create(): TrustStackApiService = TrustStackNetwork.api
    }

    // ── Mobile Parity API (auth + bootstrap + progress) ───────────────────────

    @POST("api/mobile/auth/login")
    suspend fun mobileLogin(@Body body: Map<String, String>): Response<JsonObject>

    @GET("api/mobile/bootstrap")
    suspend fun mobileBootstrap(): Response<JsonObject>

    /**
     * The body map is serialized as the JSON payload, so its keys and value types must match what
     * the server expects for progress.
     */
    @PUT("api/mobile/progress")
    suspend fun mobileSaveProgress(@Body body: Map<String, Any>): Response<JsonObject>

    // ── Auth — Admin ──────────────────────────────────────────────────────────

    @POST("api/admin/session")
    suspend fun adminLogin(@Body body: Map<String, String>): Response<JsonObject>

    /**
     * The Kotlin default sends ?check=1 when callers pass nothing; a different argument replaces
     * that query value.
     */
    @GET("api/admin/session")
    suspend fun adminSessionCheck(@Query("check") check: String = "1"): Response<JsonObject>

    /**
     * Same path as adminLogin and adminSessionCheck; only the HTTP method (POST, GET or DELETE)
     * selects login, check or logout.
     */
    @DELETE("api/admin/session")
    suspend fun adminLogout(): Response<JsonObject>

    // ── Auth — Learner (web session) ──────────────────────────────────────────

    @POST("api/learner/session")
    suspend fun webLearnerLogin(@Body body: Map<String, String>): Response<JsonObject>

    @GET("api/learner/session")
    suspend fun webLearnerSession(): Response<JsonObject>

    /**
     * Sends a DELETE with no body, so the session to end is not named in the request.
     */
    @DELETE("api/learner/session")
    suspend fun webLearnerLogout(): Response<JsonObject>

    // ── Auth — Tracks ─────────────────────────────────────────────────────────

    @POST("api/foundation/login")
    suspend fun foundationLogin(@Body body: Map<String, String>): Response<JsonObject>

    @POST("api/computer-fundamentals/login")
    suspend fun cfLogin(@Body body: Map<String, String>): Response<JsonObject>

    // ── LMS Progress ──────────────────────────────────────────────────────────

    @GET("api/lms/progress")
    suspend fun getLmsProgress(): Response<JsonObject>

    /**
     * Separate from mobileSaveProgress: the same PUT-with-map shape goes to the LMS progress path
     * instead.
     */
    @PUT("api/lms/progress")
    suspend fun putLmsProgress(@Body body: Map<String, Any>): Response<JsonObject>

    // ── Computer Fundamentals ─────────────────────────────────────────────────

    @GET("api/computer-fundamentals/progress")
    suspend fun getCfProgress(): Response<JsonObject>

    @PUT("api/computer-fundamentals/progress")
    suspend fun putCfProgress(@Body body: Map<String, Any>): Response<JsonObject>

    @GET("api/computer-fundamentals/social-unlock")
    suspend fun getCfSocialUnlock(): Response<JsonObject>

    /**
     * POST on the same path that getCfSocialUnlock reads; the string map is the submitted payload.
     */
    @POST("api/computer-fundamentals/social-unlock")
    suspend fun postCfSocialUnlock(@Body body: Map<String, String>): Response<JsonObject>

    @GET("api/computer-fundamentals/final/status")
    suspend fun getCfFinalStatus(): Response<JsonObject>

    @GET("api/computer-fundamentals/certificate")
    suspend fun getCfCertificate(): Response<JsonObject>

    @GET("api/computer-fundamentals/badge")
    suspend fun getCfBadge(): Response<JsonObject>

    /**
     * A raw RequestBody is sent as-is, without the JSON converter, so the caller sets its content
     * type and encoding.
     */
    @POST("api/computer-fundamentals/origin-upload")
    suspend fun uploadCfOrigin(@Body body: RequestBody): Response<JsonObject>

    // ── BrainBox ──────────────────────────────────────────────────────────────

    @POST("api/brainbox")
    suspend fun askBrainbox(@Body body: Map<String, String>): Response<JsonObject>

    @POST("api/brainbox")
    suspend fun askAi(@Body body: AiChatRequest): Response<AiChatResponse>

    // ── Certificate Verify ───────────────────────────────────────────────────

    @GET("api/verify/{id}")
    suspend fun verifyCertificate(@Path("id") id: String): Response<VerifyCertificateResponse>

    @GET("api/foundation/verify/{id}")
    suspend fun verifyFoundationCertificate(@Path("id") id: String): Response<VerifyCertificateResponse>

    // ── LMS Alerts ───────────────────────────────────────────────────────────

    @GET("api/admin/lms-announcements")
    suspend fun getLmsAlerts(): Response<JsonObject>

    // ── Admin ─────────────────────────────────────────────────────────────────

    @GET("api/admin/students")
    suspend fun getAdminStudents(): Response<JsonObject>

    /**
     * PATCH with no id in the path, so the body map must identify which student to change along
     * with the new values.
     */
    @PATCH("api/admin/students")
    suspend fun patchAdminStudent(@Body body: Map<String, Any>): Response<JsonObject>

    @GET("api/admin/scholarship-applications")
    suspend fun getScholarshipApps(): Response<JsonObject>

    @GET("api/admin/labs")
    suspend fun getAdminLabs(): Response<JsonObject>

    @GET("api/admin/career-badges")
    suspend fun getCareerBadges(): Response<JsonObject>

    @GET("api/admin/analytics")
    suspend fun getAdminAnalytics(): Response<JsonObject>

    @GET("api/admin/finance")
    suspend fun getAdminFinance(): Response<JsonObject>

    @GET("api/admin/newsletter")
    suspend fun getNewsletterSubscribers(): Response<JsonObject>

    @GET("api/admin/cf-scholarship-applicants")
    suspend fun getCfScholarships(): Response<JsonObject>

    @GET("api/admin/access/staff")
    suspend fun getStaffAccess(): Response<JsonObject>

    @GET("api/admin/audit-logs")
    suspend fun getAuditLogs(): Response<JsonObject>

    /**
     * Create and update share one path; POST adds an announcement, while PUT needs the target
     * announcement identified inside its body map.
     */
    @POST("api/admin/lms-announcements")
    suspend fun createLmsAlert(@Body body: Map<String, Any>): Response<JsonObject>

    @PUT("api/admin/lms-announcements")
    suspend fun updateLmsAlert(@Body body: Map<String, Any>): Response<JsonObject>

    // ── Final assessment (typed replies, read by TrustStackRepository) ───────

    @POST("api/computer-fundamentals/login")
    suspend fun login(@Body body: LoginRequest): Response<LoginResponse>

    @GET("api/computer-fundamentals/final/status")
    suspend fun getAssessmentStatus(): Response<AssessmentStatusResponse>

    @POST("api/computer-fundamentals/final/start")
    suspend fun startAssessment(): Response<StartAttemptResponse>

    @PUT("api/computer-fundamentals/final/autosave")
    suspend fun autosaveAnswers(@Body body: AutosaveRequest): Response<StartAttemptResponse>

    @POST("api/computer-fundamentals/final/submit")
    suspend fun submitAssessment(@Body body: SubmitRequest): Response<SubmitResponse>

    @GET("api/verify/{id}")
    suspend fun verifyRegistryCertificate(@Path("id") id: String): Response<CertificateVerificationResponse>
}
