/*
 * Tests the credential facet of CourseWorkspaceScreen with a real LmsViewModel against a stub
 * server. open() builds the view model and signs in with a CF passcode. It then waits until module
 * progress and certification state have loaded, optionally passes the final assessment over direct
 * HTTP, and selects the credential facet before rendering. The document picker, browser and share
 * sheet intents are caught through Robolectric's activity shadow. The server's own record of the
 * social steps is read through TrustStackNetwork.api, apart from the view model. Waits drive the
 * main looper by hand because the view model's coroutines resume there.
 */
package academy.truststack.app.cf

import academy.truststack.app.data.model.AuthMode
import academy.truststack.app.data.model.WorkspaceFacet
import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.screens.CourseWorkspaceScreen
import academy.truststack.stub.TrustStackStubServer
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.matcher.RootMatchers.isDialog
import androidx.test.espresso.matcher.ViewMatchers.isAssignableFrom
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream

/** Job 7 through the real LmsViewModel and the workspace's credential facet, against the stub server. */
// A tall screen shows the whole credential facet without scrolling.
@Config(qualifiers = "w360dp-h2400dp")
@RunWith(RobolectricTestRunner::class)
class CfCredentialFacetTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private lateinit var stub: TrustStackStubServer
    private lateinit var vm: LmsViewModel
    /**
     * This getter reads the current state on each access, so every await condition sees fresh
     * values.
     */
    private val cf get() = vm.uiState.value.cfState

    @Before
    fun setUp() {
        stub = TrustStackStubServer.start()
        TrustStackNetwork.baseUrl = stub.baseUrl
        // Clearing auth makes each test sign in from scratch with its own passcode.
        TrustStackNetwork.clearAuth()
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * Under Robolectric the main looper only runs when idled, so each pass idles it to let
     * view-model coroutines resume. The short sleep gives network threads time to answer. After 10
     * seconds, check throws naming what was awaited.
     */
    private fun await(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        compose.waitForIdle()
    }

    /** Signs in with a CF passcode and shows the workspace on the credential facet. */
    private fun open(email: String, passcode: String, passFinal: Boolean = false) {
        // The view model takes the rule's activity application, so it can only be built after the
        // rule has started the activity.
        vm = LmsViewModel(compose.activity.application)
        await("first load") { !vm.uiState.value.isLoading }
        vm.signIn(email, passcode, AuthMode.CF_PASSCODE) {}
        // Sign-in is done when the progress entry "computer-fundamentals:1" is complete and the
        // certification state has stopped loading. Rendering earlier would show half-loaded
        // values.
        await("sign-in and certification state") { vm.uiState.value.progressMap["computer-fundamentals:1"]?.completed == true && !cf.loading }
        if (passFinal) {
            passFinalAssessment()
            vm.refreshCfState()
            // A refresh is needed because the assessment passed outside the view model. The wait
            // lasts until a certificate ID arrives.
            await("certificate") { cf.certificateId != null }
        }
        // The facet is chosen before setContent so the first frame already shows the credential
        // facet.
        vm.selectFacet(WorkspaceFacet.CREDENTIAL)
        compose.setContent {
            val state by vm.uiState.collectAsState()
            CourseWorkspaceScreen(state, vm, {}, {}, {})
        }
        compose.waitForIdle()
    }

    /** The final assessment is a web page; its API is answered here with the stub's answer key. */
    private fun passFinalAssessment() {
        val http = OkHttpClient()
        // Requests carry the app's exported cookie header, so the stub credits the attempt to the
        // signed-in learner.
        fun post(path: String, body: String): String = http.newCall(
            Request.Builder().url(stub.baseUrl + path).header("Cookie", TrustStackNetwork.exportCookieHeader())
                .post(body.toRequestBody("application/json".toMediaType())).build()
        ).execute().use { it.body!!.string() }
        // The attempt ID is pulled from the start response with a regex. The !! fails the test if
        // the response has none.
        val id = Regex("\"id\":\"(ATT-\\d+)\"").find(post("api/computer-fundamentals/final/start", "{}"))!!.groupValues[1]
        post("api/computer-fundamentals/final/submit",
            """{"attemptId":"$id","answers":{"Q1":1,"Q2":2,"Q3":0,"Q4":1,"Q5":1,"Q6":2,"Q7":1,"Q8":1,"Q9":2,"Q10":0}}""")
    }

    private fun tap(text: String) {
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    private fun shows(text: String) {
        compose.onNodeWithText(text, substring = true).assertExists()
    }

    /**
     * Reads the server's record of the social unlock steps, independent of what the view model
     * holds.
     */
    private fun serverSocial() = runBlocking { TrustStackNetwork.api.getCfSocialUnlock().body()!!.getAsJsonObject("socialUnlock") }

    @Test
    fun refreshShowsTheServerStateAndCourseCompletion() {
        open("cf.learner@example.test", "CF-2026-4821")
        shows("3 / 3 modules completed · 100%")
        shows("Status: not uploaded")
        // The X step is recorded straight on the server, so the screen can only learn of it
        // through the refresh button.
        runBlocking { TrustStackNetwork.api.postCfSocialUnlock(mapOf("step" to "x")) }
        compose.onNodeWithContentDescription("Refresh certification status").performClick()
        await("refresh") { cf.socialUnlock.followedX }
        compose.onNodeWithContentDescription("Follow us on X done").assertExists()
    }

    @Test
    fun originUploadRefusesWrongTypeAndEmptyFileThenIsReviewed() {
        open("cf.learner@example.test", "CF-2026-4821")
        fun pick(name: String, bytes: ByteArray) {
            tap("Upload Certificate of Origin")
            // The upload button launches a document picker for a result, and the shadow hands back
            // the intent it started.
            val picker = shadowOf(compose.activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
            val uri = Uri.parse("content://test.docs/$name")
            // The content resolver is given the bytes so the app can read the picked URI.
            shadowOf(compose.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
            shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
            // Each pick ends in either an error or a status message, so the wait accepts both.
            await("upload of $name") { !cf.uploading && (cf.errorMessage != null || cf.statusMessage != null) }
        }
        // A text file is refused by type, and an empty PDF is refused by size.
        pick("notes.txt", "plain text".toByteArray())
        shows("Upload a valid PDF, PNG or JPEG document (up to 5 MB).")
        pick("empty.pdf", ByteArray(0))
        shows("Selected file is empty.")
        // These bytes begin with a PDF header, and the stub then moves the record to approved.
        pick("origin.pdf", "%PDF-1.4 origin".toByteArray())
        await("review") { cf.originStatus == "approved" }
        shows("Your Certificate of Origin was submitted privately for review.")
        shows("Status: approved")
        shows("Reviewed: the document matches the enrolment record.")
    }

    @Test
    fun facebookAndXStepsOpenThePageAndAreRecorded() {
        open("cf.learner@example.test", "CF-2026-4821")
        tap("Follow on Facebook")
        // Each follow button opens the page through a started activity and also records its step
        // with the server.
        assertEquals("https://www.facebook.com/exampleschool", shadowOf(compose.activity).nextStartedActivity.dataString)
        tap("Follow on X")
        val view = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://x.com/exampleschool", view.action to view.dataString)
        await("steps recorded") { serverSocial().let { it["followedFacebook"].asBoolean && it["followedX"].asBoolean } }
    }

    @Test
    fun shareBadgeOpensTheShareSheetWithTheVerificationUrl() {
        open("cf.ready@example.test", "CF-2026-7310", passFinal = true)
        shows("Passed with 100%")
        tap("Share Badge")
        // The share sheet starts after an asynchronous step, so the test waits until an activity
        // is queued.
        await("share sheet") { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(compose.activity).nextStartedActivity
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text must end with a verify link built from the stub base URL and the current
        // certificate ID.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("Verify: ${stub.baseUrl}verify?id=${cf.certificateId}"))
        await("badge step recorded") { serverSocial()["sharedBadge"].asBoolean }
    }

    @Test
    fun officialCertificateIsRefusedBeforeTheStepsThenOpensInThePrintableModal() {
        open("cf.ready@example.test", "CF-2026-7310", passFinal = true)
        tap("View Official Certificate")
        // Asking for the certificate before the three social steps are complete is refused with an
        // error message.
        await("refusal") { cf.errorMessage != null }
        shows("Complete all 3 social unlock steps before downloading your Certificate.")
        listOf("Follow on Facebook", "Follow on X", "Share Badge").forEach(::tap)
        // The steps are recorded asynchronously, so the second request waits until the server
        // reports them complete.
        await("steps recorded") { serverSocial()["complete"].asBoolean }
        tap("View Official Certificate")
        await("modal") { compose.onAllNodes(hasText("Official Verifiable Certificate")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Print").assertExists()
        var url: String? = null
        // The certificate WebView sits in a dialog window, so Espresso needs the isDialog root to
        // reach it. Its URL is copied out in the check lambda.
        onView(isAssignableFrom(WebView::class.java)).inRoot(isDialog()).check { v, _ -> url = (v as WebView).url }
        // The printable view loads a fixed portal host rather than the stub base, with the
        // certificate ID and view=certificate as query parameters.
        assertEquals("https://learning-portal.example/verify?id=${cf.certificateId}&view=certificate", url)
    }

    @Test
    fun congratulationsCardShowsOnceApprovedAndValidUntilDismissed() {
        open("cf.ready@example.test", "CF-2026-7310", passFinal = true)
        // Once the final is passed and a certificate is issued, a card greets the learner by name.
        compose.onNodeWithText("Congratulations, Bisi Adeyemi!").assertExists()
        compose.onNodeWithText("Dismiss").performClick()
        compose.waitForIdle()
        // Dismiss has to remove the card from the composition.
        compose.onNodeWithText("Congratulations, Bisi Adeyemi!").assertDoesNotExist()
    }
}
