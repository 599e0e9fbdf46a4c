/*
 * Checks AdminRepository against a MockWebServer: the requests each call sends, how responses are
 * read into records, and how errors come back as Result failures. Each test points the network
 * layer at a freshly started server and clears stored auth first. The first test queues one
 * response per call and takes each recorded request in turn. The second answers by path through a
 * dispatcher that can switch every answer to 401. The third checks request bodies and fallback
 * messages.
 */
package academy.truststack.app.admin

import academy.truststack.app.data.model.AdminAlertRecord
import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.data.repository.AdminRepository
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdminRepositoryTest {
    private val server = MockWebServer()
    private lateinit var repo: AdminRepository

    /**
     * clearAuth drops any session cookie left by an earlier test, so the Cookie header checks
     * start from none.
     */
    @Before fun start() {
        server.start()
        TrustStackNetwork.baseUrl = server.url("/").toString()
        TrustStackNetwork.clearAuth()
        repo = AdminRepository()
    }

    @After fun stop() = server.shutdown()

    private fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)
    /**
     * Parses the JSON body the repository sent, so fields can be compared one by one rather than
     * as raw text.
     */
    private fun sent(request: RecordedRequest) = JsonParser.parseString(request.body.readUtf8()).asJsonObject

    @Test
    fun signInSessionCheckAndLogout() = runBlocking {
        server.enqueue(json("""{"success":false,"error":"Wrong password"}"""))
        assertEquals("Wrong password", repo.loginAdmin("a@x.example", "bad").exceptionOrNull()?.message)
        // Removes the failed login's request from the server, so the next takeRequest returns the
        // successful login.
        server.takeRequest()

        server.enqueue(json("""{"success":true}""").addHeader("Set-Cookie", "admin_session=abc; Path=/"))
        // The email is trimmed before sending, but the password goes as typed, spaces included.
        assertTrue(repo.loginAdmin("  a@x.example ", " pw ").isSuccess)
        val login = server.takeRequest()
        assertEquals("POST", login.method)
        assertEquals("/api/admin/session", login.path)
        sent(login).let { assertEquals("a@x.example", it["email"].asString); assertEquals(" pw ", it["password"].asString) }

        server.enqueue(json("""{"isAdmin":true}"""))
        assertTrue(repo.checkSession())
        // The cookie from the login's Set-Cookie header is sent back without its Path attribute.
        assertEquals("admin_session=abc", server.takeRequest().getHeader("Cookie"))

        server.enqueue(json("{}"))
        assertTrue(repo.logoutAdmin().isSuccess)
        assertEquals("DELETE", server.takeRequest().method)

        // After logout no cookie goes out, and a refused check is false.
        server.enqueue(json("{}", 401))
        // A 401 makes checkSession return false rather than fail, and no cookie is sent once
        // logout has run.
        assertFalse(repo.checkSession())
        assertNull(server.takeRequest().getHeader("Cookie"))
    }

    @Test
    fun listsAreReadLooselyAndA401MeansExpired() = runBlocking {
        var expired = false
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Once expired is set, every path answers 401.
                if (expired) return json("{}", 401)
                return json(when (request.path) {
                    "/api/admin/students" -> """{"learners":[{"id":"s1","displayName":"Ada","email":"ada@x.example","status":"active"},5]}"""
                    "/api/admin/finance" -> """{"report":{"summary":{"totalFormatted":"₦50,000"},"rows":[{"id":"T1","payer":"p@x.example","amount":"₦5,000","createdAt":"2025-01-02T10:11:12Z"}]}}"""
                    "/api/admin/cf-scholarship-applicants" -> """{"applications":[{"passcode":"P1","name":"Bo","email":"bo@x.example","created_at":"2025-03-04T00:00:00Z"}]}"""
                    "/api/admin/access/staff" -> """{"members":[{"email":"t@x.example","role":"Tutor","courses":"iso-27001"}]}"""
                    "/api/admin/lms-announcements" -> """{"announcements":[{"id":"a1","title":"T","body":"B","status":"published","revision":3,"acknowledgement_count":2}]}"""
                    "/api/admin/newsletter" -> """{"subscribers":[{"email":"n@x.example","subscribedAt":"2025-05-06T07:00:00Z"}]}"""
                    "/api/admin/audit-logs" -> """{"telemetry":{"configured":true},"stats":{"totalVisits":10,"uniqueVisitorsCount":4,"countriesCount":2,"topPages":[{"page":"/home","count":7}],"topCountries":[{"country":"NG","visits":6}]}}"""
                    else -> "{}"
                })
            }
        }
        // single() checks that the stray number in the learners array was dropped and only the
        // object became a record. A missing track reads as General.
        val student = repo.fetchStudents().getOrThrow().single()
        assertEquals(listOf("s1", "Ada", "General", "active"), listOf(student.id, student.name, student.track, student.status))
        val (total, txs) = repo.fetchFinance().getOrThrow()
        assertEquals("₦50,000", total)
        // The transaction timestamp is cut after the minutes, dropping the seconds and zone.
        txs.single().let { assertEquals(listOf("T1", "p@x.example", "₦5,000", "2025-01-02T10:11"), listOf(it.ref, it.payer, it.amount, it.date)) }
        // Scholarship dates keep only the date part.
        repo.fetchScholarships().getOrThrow().single().let { assertEquals(listOf("P1", "Bo", "2025-03-04"), listOf(it.id, it.name, it.date)) }
        // Staff status reads as Active even though the response carries no status.
        repo.fetchStaff().getOrThrow().single().let { assertEquals(listOf("Tutor", "iso-27001", "Active"), listOf(it.role, it.scopes, it.status)) }
        // An alert without audience fields gets audience "all" and an empty audience value.
        assertEquals(AdminAlertRecord("a1", "T", "B", "all", "", "published", 3, 2), repo.fetchAlerts().getOrThrow().single())
        // Newsletter rows get the source Website and keep only the date part of the timestamp.
        repo.fetchNewsletter().getOrThrow().single().let { assertEquals(listOf("Website", "2025-05-06"), listOf(it.source, it.date)) }
        val telemetry = repo.fetchTelemetry().getOrThrow()
        assertTrue(telemetry.configured)
        // uniqueVisitorsCount is read into activeSessions.
        assertEquals(listOf(10, 4, 2), listOf(telemetry.totalVisits, telemetry.activeSessions, telemetry.countriesCount))
        assertEquals(listOf("/home" to 7), telemetry.topRoutes)
        assertEquals(listOf("NG" to 6), telemetry.topCountries)

        expired = true
        listOf(repo.fetchStudents(), repo.fetchFinance(), repo.fetchScholarships(), repo.fetchStaff(),
            repo.fetchAlerts(), repo.fetchNewsletter(), repo.fetchTelemetry()).forEach {
            // Every fetch turns a 401 into a SecurityException failure instead of throwing.
            assertTrue(it.exceptionOrNull() is SecurityException)
        }
    }

    @Test
    fun alertAndStudentWritesSendTheirFields() = runBlocking {
        server.enqueue(json("""{"success":true}"""))
        // Title and body are trimmed, and a blank audience value is sent as empty.
        assertTrue(repo.createAlert(" Exam week ", " Good luck ", "all", " ").isSuccess)
        server.takeRequest().let { req ->
            assertEquals("POST /api/admin/lms-announcements", "${req.method} ${req.path}")
            // Comparing the whole body text also fixes the field names and their order.
            assertEquals("""{"title":"Exam week","body":"Good luck","audience_type":"all","audience_value":""}""", sent(req).toString())
        }

        server.enqueue(json("""{"success":true}"""))
        val alert = AdminAlertRecord("a1", "T", "B", "all", "", "published", 3, 2)
        assertTrue(repo.setAlertStatus(alert, "expired").isSuccess)
        server.takeRequest().let { req ->
            assertEquals("PUT", req.method)
            // setAlertStatus sends the record's id and revision together with the new status.
            sent(req).let { assertEquals("a1", it["id"].asString); assertEquals(3, it["revision"].asInt); assertEquals("expired", it["status"].asString) }
        }

        server.enqueue(json("{}"))
        assertTrue(repo.updateStudentStatus("s1", "suspended").isSuccess)
        server.takeRequest().let { req ->
            assertEquals("PATCH /api/admin/students", "${req.method} ${req.path}")
            assertEquals("""{"id":"s1","status":"suspended"}""", sent(req).toString())
        }
        server.enqueue(json("""{"message":"No such learner"}""", 404))
        // A 404 failure carries the fixed message "Update failed", not the server's message.
        assertEquals("Update failed", repo.updateStudentStatus("zz", "active").exceptionOrNull()?.message)
        server.enqueue(json("""{"error":"x"}""", 500))
        // A 500 on create gives "Could not create alert" and likewise does not use the body's
        // error.
        assertEquals("Could not create alert", repo.createAlert("T", "B", "all", "").exceptionOrNull()?.message)
    }
}
