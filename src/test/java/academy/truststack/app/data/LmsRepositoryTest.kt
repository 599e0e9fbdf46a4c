/*
 * Checks LmsRepository end to end against a MockWebServer under Robolectric. Each test installs
 * routes, calls the repository, then asserts on both the returned values and the requests the
 * server recorded. TrustStackNetwork holds the base URL, bearer token and cookies across calls.
 * For that reason setUp points it at this test's server and clears its auth before building the
 * repository. Persistence is checked by opening a fresh SecureSessionStore on the same context,
 * which must see what the repository saved. Recorded requests are read only through take() and
 * requests(), which keep the taken counter in step with the server's queue.
 */
package academy.truststack.app.data

import academy.truststack.app.data.local.SecureSessionStore
import academy.truststack.app.data.model.AuthMode
import academy.truststack.app.data.model.ModuleProgressRecord
import academy.truststack.app.data.model.ResumePointer
import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.data.repository.LmsRepository
import academy.truststack.app.data.repository.fetchCfBadgeVerificationUrl
import academy.truststack.app.data.repository.loginWithWebCredentials
import academy.truststack.app.data.repository.syncModuleProgressRemote
import android.content.Context
import android.net.Uri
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class LmsRepositoryTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server. It is started
     * in setUp and shut down in tearDown.
     */
    private val server = MockWebServer()
    /**
     * The same Robolectric application context backs the repository and every SecureSessionStore
     * the tests open. That is what lets a new store read values an earlier one wrote.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var repo: LmsRepository

    @Before
    fun setUp() {
        server.start()
        // Each server listens on its own port, so the base URL must be set again for every test,
        // and before the repository is built.
        TrustStackNetwork.baseUrl = server.url("/").toString()
        // Drops any bearer token or cookie left by an earlier test; without this, a saved token
        // would ride along on this test's requests.
        TrustStackNetwork.clearAuth()
        repo = LmsRepository(context, SecureSessionStore(context))
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds a JSON response with the given status, 200 unless told otherwise; the error cases
     * pass 401, 403, 404 or 503 and expect the message from the body's error field.
     */
    private fun json(body: String, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)

    /** Answers each request with the first route whose "METHOD /path" prefix matches; else 404. */
    private fun route(vararg routes: Pair<String, MockResponse>) {
        // Replaces the whole dispatcher, so a later route() call discards the earlier table rather
        // than adding to it. Matching is by string prefix on method plus path, so a table must
        // list specific paths before shorter ones. For example, GET /api/verify/CF-1 hits its own
        // entry, while GET /api/verify/NOPE-1 falls through to the bare GET /api/verify/ entry.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                routes.firstOrNull { "${request.method} ${request.path}".startsWith(it.first) }?.second
                    ?: json("""{"error":"no route"}""", 404)
        }
    }

    /**
     * Counts requests already pulled from the server's queue. requests() takes requestCount minus
     * this many, so with 3 received and 1 taken it pulls the remaining 2. A takeRequest that
     * bypasses take() would leave this count short, and requests() would then block waiting for a
     * request that never comes.
     */
    private var taken = 0

    private fun take(): RecordedRequest = server.takeRequest().also { taken++ }

    /** The requests received since the last look. */
    private fun requests(): List<RecordedRequest> = List(server.requestCount - taken) { take() }

    @Test
    fun learnerSignInByEachModeAndRefused() = runBlocking {
        // The mobile login answers first; a session token becomes the bearer token of later calls.
        route("POST /api/mobile/auth/login" to json(
            """{"sessionToken":"tok-1","learner":{"id":"tsa-1","display_name":"Ada Lovelace","track":"ISO 27001"},"entitlements":["ISO-27001"]}"""))
        // The email is passed with spaces and mixed case, and the learner id in lower case. The
        // assertions expect the returned id upper-cased, the entitlement lower-cased, and
        // display_name mapped to displayName.
        val learner = repo.loginWithWebCredentials(" Ada@Example.org ", "tsa-1", AuthMode.LEARNER_ID).getOrThrow()
        assertEquals("TSA-1", learner.learner.id)
        assertEquals("Ada Lovelace", learner.learner.displayName)
        assertEquals(setOf("iso-27001"), learner.entitlements)
        assertEquals("tok-1", TrustStackNetwork.getBearerToken())
        // A fresh store on the same context sees the saved session, so a successful login persists
        // it as well as setting the bearer token.
        assertEquals("TSA-1", SecureSessionStore(context).loadSession()?.learner?.id)
        val mobile = take()
        // The request body names the chosen mode as learner_id.
        assertTrue(mobile.body.readUtf8().contains("\"mode\":\"learner_id\""))

        // Without the mobile login each mode falls back to its own web endpoint.
        val fallbacks = listOf(
            Triple(AuthMode.CF_PASSCODE, "/api/computer-fundamentals/login", "computer-fundamentals"),
            Triple(AuthMode.FOUNDATION, "/api/foundation/login", "foundation"),
            Triple(AuthMode.EMAIL_ID, "/api/learner/session", null),
        )
        // In each pass only the mode's web path is routed, so the mobile login gets the 404
        // fallback and the repository moves on to that path. The cookie header keeps only name and
        // value, dropping the Path attribute. The EMAIL_ID row has no entitlement to check.
        // requests() drains both requests, so the next pass compares only its own.
        for ((mode, path, entitlement) in fallbacks) {
            // Clears the previous pass's cookie, so cookieHeader can only come from this pass's
            // Set-Cookie.
            TrustStackNetwork.clearAuth()
            route("POST $path" to json("""{"learner":{"email":"ada@example.org"}}""")
                .addHeader("Set-Cookie", "portal_session=s-$mode; Path=/"))
            val session = repo.loginWithWebCredentials("ada@example.org", "secret", mode).getOrThrow()
            assertEquals(mode, session.mode)
            assertEquals("portal_session=s-$mode", session.cookieHeader)
            assertTrue(entitlement == null || entitlement in session.entitlements)
            assertEquals(listOf("/api/mobile/auth/login", path), requests().map { it.path })
        }

        // A refused credential shows the server's message; a blank email never reaches the server.
        route("POST /api/learner/session" to json("""{"error":"Unknown Learner ID."}""", 401))
        val refused = repo.loginWithWebCredentials("ada@example.org", "TSA-0", AuthMode.LEARNER_ID)
        assertEquals("Unknown Learner ID.", refused.exceptionOrNull()?.message)
        // Drains the refused attempt's requests, so the check below sees only what the blank email
        // sends.
        requests()
        val blank = repo.loginWithWebCredentials("  ", "TSA-1", AuthMode.LEARNER_ID)
        assertEquals("Enter your registered enrolment email.", blank.exceptionOrNull()?.message)
        assertTrue(requests().isEmpty())
    }

    @Test
    fun demoSignInsStayLocal() = runBlocking {
        // The demo credentials are answered without the network, as the zero request count at the
        // end confirms.
        val demo = repo.loginWithWebCredentials("demo@learning-portal.example", "tsa-demo-001", AuthMode.LEARNER_ID).getOrThrow()
        assertTrue("cdpo" in demo.entitlements && "computer-fundamentals" in demo.entitlements)
        // The showcase session is flagged as a demo; the full LMS demo is not flagged and includes
        // iso-27001.
        assertTrue(repo.loginDemoShowcase().isDemo)
        val full = repo.loginFullLmsDemo()
        assertFalse(full.isDemo)
        assertTrue("iso-27001" in full.entitlements)
        // The full demo saves its session, so a fresh store reads back its fixed learner id.
        assertEquals("TSA-2026-88F4A2", SecureSessionStore(context).loadSession()?.learner?.id)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun savedSessionIsRestoredAfterRestartAndSignOutClearsIt() = runBlocking {
        // The mobile login answers with both a token and a cookie; the DELETE route is the one
        // signOut calls.
        route("POST /api/mobile/auth/login" to json("""{"sessionToken":"tok-2","learner":{"id":"TSA-2"}}""")
            .addHeader("Set-Cookie", "portal_session=abc; Path=/"),
            "DELETE /api/learner/session" to json("{}"))
        repo.loginWithWebCredentials("bo@example.org", "TSA-2", AuthMode.LEARNER_ID).getOrThrow()
        // Drains the login traffic so take() below receives the logout request.
        requests()

        // A restart: the client forgets everything, a new store and repository read the saved session.
        TrustStackNetwork.clearAuth()
        val restarted = LmsRepository(context, SecureSessionStore(context))
        // Restoring reads the store and reinstalls the saved token into TrustStackNetwork, which
        // clearAuth had emptied.
        assertEquals("TSA-2", restarted.restoreSavedSession()?.learner?.id)
        assertEquals("tok-2", TrustStackNetwork.getBearerToken())

        restarted.signOut()
        // signOut sends both credentials it holds, the bearer token and the cookie, then empties
        // the store and the network's auth.
        val logout = take()
        assertEquals("DELETE", logout.method)
        assertEquals("Bearer tok-2", logout.getHeader("Authorization"))
        assertEquals("portal_session=abc", logout.getHeader("Cookie"))
        assertNull(SecureSessionStore(context).loadSession())
        assertNull(TrustStackNetwork.getBearerToken())
        assertEquals("", TrustStackNetwork.exportCookieHeader())
    }

    @Test
    fun curriculumLoadsFromAssets() = runBlocking {
        val courses = repo.loadCurriculum()
        assertTrue(courses.map { it.slug }.containsAll(listOf("iso-27001", "computer-fundamentals", "cdpo")))
        // Every module of every course must carry each part of the workspace; the !! on video and
        // lab turns a missing one into a test failure.
        for (module in courses.flatMap { it.modules }) {
            assertTrue(module.video!!.chapters.isNotEmpty() && module.concepts.isNotEmpty())
            assertTrue(module.ebookMarkdown.isNotBlank() && module.practicePrompt.isNotBlank() && module.reflectionPrompt.isNotBlank())
            assertTrue(module.lab!!.steps.isNotEmpty() && module.quiz.isNotEmpty() && module.resources.isNotEmpty())
        }
    }

    @Test
    fun progressPersistsAndSyncsToTheApi() = runBlocking {
        // Progress map keys take the form slug:moduleId, as the lookup below uses.
        val record = ModuleProgressRecord("computer-fundamentals", "1", completed = true, quizScore = 80, labStepsDone = setOf(1, 2))
        repo.saveProgressMap(mapOf("computer-fundamentals:1" to record))
        repo.saveResumePointer(ResumePointer("computer-fundamentals", 1, "quiz"))
        // A new store reads back both the progress record and the resume pointer, so saving writes
        // through to the store.
        val reopened = SecureSessionStore(context)
        assertEquals(record, reopened.loadProgressMap()["computer-fundamentals:1"])
        assertEquals(ResumePointer("computer-fundamentals", 1, "quiz"), reopened.loadResumePointer())

        // With a web cookie the CF answers go to the CF endpoint; with a bearer token the mobile save follows.
        route("PUT /api/computer-fundamentals/progress" to json("{}"), "PUT /api/mobile/progress" to json("{}"))
        // A cookie and a bearer token are both present, so both sync paths run.
        TrustStackNetwork.importCookieHeader("cf_session=1")
        TrustStackNetwork.setBearerToken("tok-3")
        repo.syncModuleProgressRemote("computer-fundamentals", "1", listOf(0, 2), null, "quiz", true, 100)
        // Destructuring needs at least two recorded requests; the expected order is the CF
        // endpoint first, then the mobile endpoint.
        val (cf, mobile) = requests()
        assertEquals("/api/computer-fundamentals/progress", cf.path)
        // The CF endpoint receives only the module id and the answer indexes.
        assertEquals("""{"moduleId":"1","answers":[0,2]}""", cf.body.readUtf8())
        assertEquals("/api/mobile/progress", mobile.path)
        assertTrue(mobile.body.readUtf8().contains("\"status\":\"completed\""))
        assertEquals("Bearer tok-3", mobile.getHeader("Authorization"))
    }

    @Test
    fun brainboxAnswersAQuestionAboutTheActiveModule() = runBlocking {
        // Takes the course from the assets, so the request can name its slug as the track.
        val course = repo.loadCurriculum().first { it.slug == "iso-27001" }
        route("POST /api/brainbox" to json("""{"text":"  Scope is the ISMS boundary.  "}"""))
        // The reply's text field comes back trimmed of surrounding spaces.
        assertEquals("Scope is the ISMS boundary.", repo.askBrainbox("What is scope?", course, course.modules[0]))
        val body = take().body.readUtf8()
        assertTrue(body.contains("\"message\":\"What is scope?\"") && body.contains("\"track\":\"iso-27001\""))

        route("POST /api/brainbox" to json("""{"error":"Brainbox is resting."}""", 503))
        // askBrainbox throws instead of returning a Result, so runCatching collects the failure;
        // its message is the 503 body's error field.
        val failure = runCatching { repo.askBrainbox("Again?", course, course.modules[0]) }
        assertEquals("Brainbox is resting.", failure.exceptionOrNull()?.message)
    }

    @Test
    fun certificateVerification() = runBlocking {
        // The three specific ids come before the bare GET /api/verify/ prefix, which answers every
        // other id as not found. The foundation lookup also answers not found.
        route(
            "GET /api/verify/CF-1" to json("""{"found":true,"certificate":{"id":"CF-1","holder":"Ada","version":"old"}}"""),
            "GET /api/verify/TSA-F-9" to json("""{"found":true,"certificate":{"id":"TSA-F-9","version":"new"}}"""),
            "GET /api/verify/TSA-F-7" to json("""{"error":"not here"}""", 404),
            "GET /api/verify/" to json("""{"found":false}"""),
            "GET /api/foundation/verify/" to json("""{"found":false}"""),
        )
        val cf = repo.verifyCertificate("CF-1")!!
        assertTrue(cf.valid)
        // CF-1 is tagged with the computerFundamentals track, and the registry payload is kept in
        // data.
        assertEquals("computerFundamentals", cf.track)
        assertEquals("Ada", cf.data.certificate.holder)
        val foundation = repo.verifyCertificate("TSA-F-9")!!
        // TSA-F-9 comes back on the foundation track, with data.track filled with the school's
        // name even though the registry reply had no track.
        assertEquals("foundation", foundation.track)
        assertEquals("Foundation School", foundation.data.track)
        // A not-found answer yields null rather than an invalid result.
        assertNull(repo.verifyCertificate("NOPE-1"))
        // The main registry does not answer; the foundation service answers that it has no such id.
        assertNull(repo.verifyCertificate("TSA-F-7"))
    }

    @Test
    fun computerFundamentalsBundleAndOriginUpload() = runBlocking {
        route(
            "GET /api/computer-fundamentals/progress" to json(
                """{"progress":[{"module_id":"2","completed":true,"score":90,"practice_done":true,"practice_response":"My plan"}],
                   "certificate":{"id":"CF-7","status":"valid"},"socialUnlock":{"followedFacebook":true}}"""),
            "GET /api/computer-fundamentals/final/status" to json("""{"eligibility":{"eligible":true},"latestResult":{"passed":true,"score":88}}"""),
            "POST /api/computer-fundamentals/origin-upload" to json("""{"autoApproved":true}"""),
        )
        val bundle = repo.fetchCfRemoteBundle()!!
        // The row's module_id, completed, score, practice_done and practice_response map onto a
        // record keyed computer-fundamentals:2.
        assertEquals(ModuleProgressRecord("computer-fundamentals", "2", true, 90, true, "My plan"), bundle.moduleRecords["computer-fundamentals:2"])
        with(bundle.certState) {
            // The certificate state merges both responses: eligibility and latestResult come from
            // final status, the certificate and socialUnlock from progress.
            assertTrue(finalPassed && finalEligible && isApprovedAndValid && socialUnlock.followedFacebook)
            assertEquals(88, finalScore)
        }
        // Drains the two bundle requests before the upload checks.
        requests()

        val pdf = Uri.parse("content://docs/origin.pdf")
        // Robolectric's content resolver serves these bytes for the uri; they begin with the PDF
        // header.
        shadowOf(context.contentResolver).registerInputStream(pdf, ByteArrayInputStream("%PDF-1.4 origin".toByteArray()))
        // The server's JSON reply is returned whole and read here for autoApproved.
        assertTrue(repo.uploadCfOriginDocument(pdf).getOrThrow().get("autoApproved").asBoolean)
        assertEquals("application/pdf", take().getHeader("Content-Type"))

        val text = Uri.parse("content://docs/notes.txt")
        shadowOf(context.contentResolver).registerInputStream(text, ByteArrayInputStream("hello".toByteArray()))
        // Bytes that are not a PDF, PNG or JPEG are refused before any request is made.
        assertEquals("Upload a valid PDF, PNG or JPEG document (up to 5 MB).", repo.uploadCfOriginDocument(text).exceptionOrNull()?.message)
        assertTrue(requests().isEmpty())
    }

    @Test
    fun computerFundamentalsSocialStepBadgeAndCertificate() = runBlocking {
        // The social reply lists two followed steps, yet the expected allCompleted is false.
        route(
            "POST /api/computer-fundamentals/social-unlock" to json("""{"socialUnlock":{"followedFacebook":true,"followedX":true}}"""),
            "GET /api/computer-fundamentals/badge" to json("""{"badge":{"verificationUrl":"https://learning-portal.example/verify?id=CF-7&badge=1"}}"""),
            "GET /api/computer-fundamentals/certificate" to json("""{"canCollect":true,"certificate":{"id":"CF-7"}}"""),
        )
        val social = repo.recordCfSocialStep("x").getOrThrow()
        assertTrue(social.followedX && !social.allCompleted)
        // The request body holds only the step name.
        assertEquals("""{"step":"x"}""", take().body.readUtf8())

        // Typed String? so the call goes through the nullable parameter.
        val certId: String? = "CF-7"
        assertEquals("https://learning-portal.example/verify?id=CF-7&badge=1", repo.fetchCfBadgeVerificationUrl(certId))
        // With canCollect true, the result is a verification link built from the certificate id
        // with a certificate view parameter.
        assertEquals("https://learning-portal.example/verify?id=CF-7&view=certificate", repo.checkCfCertificateCollectable().getOrThrow())

        // Replacing the table leaves the badge path unrouted. The badge lookup then gets a 404 and
        // the URL falls back to one built from certId alone. The certificate call reports the 403
        // body's error.
        route("GET /api/computer-fundamentals/certificate" to json("""{"error":"Finish the social steps first."}""", 403))
        assertEquals("https://learning-portal.example/verify?id=CF-7", repo.fetchCfBadgeVerificationUrl(certId))
        assertEquals("Finish the social steps first.", repo.checkCfCertificateCollectable().exceptionOrNull()?.message)
    }
}
