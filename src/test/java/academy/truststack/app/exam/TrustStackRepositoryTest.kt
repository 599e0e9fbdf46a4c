/*
 * Checks TrustStackRepository's final-assessment and verification calls against a MockWebServer
 * whose replies are queued in advance. Responses are served first in, first out regardless of
 * path, so each test enqueues them in the order it makes its calls. It then reads the recorded
 * requests to check method, path and body. The second test checks how failures become messages:
 * verification passes on the body text, while autosave uses a fixed message.
 */
package academy.truststack.app.exam

import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.data.repository.TrustStackRepository
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrustStackRepositoryTest {
    private val server = MockWebServer()
    private lateinit var repository: TrustStackRepository

    @Before fun setUp() {
        server.start()
        TrustStackNetwork.baseUrl = server.url("/").toString()
        repository = TrustStackRepository()
    }

    @After fun tearDown() = server.shutdown()

    /**
     * Enqueues one reply; replies are handed out in enqueue order, whichever request arrives.
     */
    private fun reply(body: String, code: Int = 200) = server.enqueue(MockResponse().setResponseCode(code).setBody(body))

    @Test
    fun finalAssessmentAndRegistryCalls() = runBlocking {
        // The same attempt JSON answers both start and autosave.
        val attempt = """{"id":"a1","status":"in_progress","questions":[{"position":1,"questionId":"q1","moduleId":"m1","question":"CPU?","options":["x","y"]}],"answers":{"q1":1}}"""
        reply("""{"config":{"version":"v1","status":"open","availabilityMode":"always","questionCount":1,"durationSeconds":1800,"maxAttempts":3},
            "eligibility":{"eligible":true,"accountActive":true,"courseComplete":true,"originSubmitted":true,"originApproved":true,"capstoneReady":true},
            "attempt":null,"attempts":[],"latestResult":null}""")
        reply("""{"attempt":$attempt}""")
        reply("""{"attempt":$attempt}""")
        reply("""{"result":{"status":"passed","score":100,"passed":true}}""")
        reply("""{"valid":true,"certificateId":"TSA-CF-0001","holder":"Ada","course":"Computer Fundamentals","issuedAt":"2024-05-01"}""")

        val status = repository.getAssessmentStatus().getOrThrow()
        assertTrue(status.eligibility.eligible)
        assertEquals("open", status.config.status)
        // questions is nullable; single() also checks that the attempt holds exactly one.
        assertEquals("q1", repository.startAssessment().getOrThrow().questions!!.single().questionId)
        assertEquals(mapOf("q1" to 1), repository.autosaveAnswers("a1", mapOf("q1" to 1)).getOrThrow().answers)
        assertEquals(100, repository.submitAssessment("a1", mapOf("q1" to 1)).getOrThrow().score)
        assertEquals("Ada", repository.verifyCertificate("TSA-CF-0001").getOrThrow().holder)

        // The calls ran one after another inside runBlocking, so the five requests arrive in call
        // order.
        val requests = List(5) { server.takeRequest() }
        assertEquals(
            listOf(
                "GET /api/computer-fundamentals/final/status",
                "POST /api/computer-fundamentals/final/start",
                "PUT /api/computer-fundamentals/final/autosave",
                "POST /api/computer-fundamentals/final/submit",
                "GET /api/verify/TSA-CF-0001"
            ),
            requests.map { "${it.method} ${it.path}" }
        )
        // Autosave sends the attempt id beside the answer map keyed by question id.
        assertEquals("""{"attemptId":"a1","answers":{"q1":1}}""", requests[2].body.readUtf8())
    }

    @Test
    fun failuresCarryTheServerTextOrAFixedMessage() = runBlocking {
        reply("Certificate not found", 404)
        // Queued second, this answers the autosave call after verification takes the 404.
        reply("locked", 409)
        assertEquals("Certificate not found", repository.verifyCertificate("NOPE0000").exceptionOrNull()!!.message)
        // Autosave ignores the error body.
        assertEquals("Autosave failed", repository.autosaveAnswers("a1", emptyMap()).exceptionOrNull()!!.message)
    }
}
