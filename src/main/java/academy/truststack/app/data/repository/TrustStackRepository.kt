/*
 * Wraps each remote call of the assessment flow (login, status, starting an attempt, autosaving
 * and submitting answers, and checking a certificate) in a suspend function that runs on the IO
 * dispatcher and returns a Kotlin Result instead of throwing. Each method calls the service and
 * accepts only a successful response with a non-null body. Any other response becomes a failure
 * carrying the error body text or a fixed message, and a thrown Exception becomes a failure too.
 * The class keeps no state beyond the service it was given.
 */
package academy.truststack.app.data.repository

import academy.truststack.app.data.remote.TrustStackApiService
import academy.truststack.app.data.remote.model.AssessmentStatusResponse
import academy.truststack.app.data.remote.model.AttemptDto
import academy.truststack.app.data.remote.model.AutosaveRequest
import academy.truststack.app.data.remote.model.CertificateVerificationResponse
import academy.truststack.app.data.remote.model.LoginRequest
import academy.truststack.app.data.remote.model.LoginResponse
import academy.truststack.app.data.remote.model.ResultDto
import academy.truststack.app.data.remote.model.SubmitRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A service can be passed in; otherwise each repository builds its own with
 * TrustStackApiService.create().
 */
class TrustStackRepository(
    private val api: TrustStackApiService = TrustStackApiService.create()
) {
    suspend fun login(email: String, passcode: String): Result<LoginResponse> = withContext(Dispatchers.IO) {
        try {
            val response = api.login(LoginRequest(email, passcode))
            // The null check on the body guards the non-null assertion on the next line, so a
            // successful response with an empty body is reported as a failure.
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                // Reading the error body happens inside the try, so if reading it throws, the
                // catch below still returns a failure; with no error body the fixed message is
                // used.
                Result.failure(Exception(response.errorBody()?.string() ?: "Login failed"))
            }
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    suspend fun getAssessmentStatus(): Result<AssessmentStatusResponse> = withContext(Dispatchers.IO) {
        try {
            val response = api.getAssessmentStatus()
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Unable to fetch assessment status"))
            }
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    suspend fun startAssessment(): Result<AttemptDto> = withContext(Dispatchers.IO) {
        try {
            val response = api.startAssessment()
            if (response.isSuccessful && response.body() != null) {
                // Only the attempt field of the response body is returned, not the whole body.
                Result.success(response.body()!!.attempt)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Could not start assessment attempt"))
            }
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    suspend fun autosaveAnswers(attemptId: String, answers: Map<String, Int>): Result<AttemptDto> = withContext(Dispatchers.IO) {
        try {
            val response = api.autosaveAnswers(AutosaveRequest(attemptId, answers))
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!.attempt)
            } else {
                // Unlike the other methods, autosave ignores the error body and always reports the
                // same fixed message.
                Result.failure(Exception("Autosave failed"))
            }
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    suspend fun submitAssessment(attemptId: String, answers: Map<String, Int>): Result<ResultDto> = withContext(Dispatchers.IO) {
        try {
            val response = api.submitAssessment(SubmitRequest(attemptId, answers))
            if (response.isSuccessful && response.body() != null) {
                // Only the result field of the submission response is returned.
                Result.success(response.body()!!.result)
            } else {
                Result.failure(Exception(response.errorBody()?.string() ?: "Submission failed"))
            }
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }

    suspend fun verifyCertificate(id: String): Result<CertificateVerificationResponse> = withContext(Dispatchers.IO) {
        try {
            val response = api.verifyRegistryCertificate(id)
            if (response.isSuccessful && response.body() != null) {
                Result.success(response.body()!!)
            } else {
                // Any unsuccessful registry response, whatever its status code, is reported with
                // the same fallback message when it has no error body.
                Result.failure(Exception(response.errorBody()?.string() ?: "Verification record not found"))
            }
        } catch (exception: Exception) {
            Result.failure(exception)
        }
    }
}
