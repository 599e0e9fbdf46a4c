/*
 * Runs GlobalAdminScreen on a bare ComponentActivity with no-op navigation callbacks. The tests
 * cover password sign-in, each workspace list, an alert's draft, publish and expire cycle, session
 * expiry, sign-out and Google sign-in through a WebView. Each test gets a fresh stub and cleared
 * auth, so the screen always starts at its sign-in gate and no cookie carries over between tests.
 * The helpers poll for up to 15 seconds because the stub answers off the main thread.
 */
package academy.truststack.app.admin

import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.ui.screens.GlobalAdminScreen
import academy.truststack.stub.TrustStackStubServer
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The admin console with the real AdminViewModel and AdminRepository against the stub server. */
@RunWith(RobolectricTestRunner::class)
class GlobalAdminScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    private lateinit var stub: TrustStackStubServer

    /**
     * Order matters: the base URL must be set and old auth cleared before setContent, because the
     * screen's first composition may already reach the network.
     */
    @Before fun start() {
        stub = TrustStackStubServer.start()
        TrustStackNetwork.baseUrl = stub.baseUrl
        TrustStackNetwork.clearAuth()
        compose.setContent { GlobalAdminScreen(onBack = {}, onEnterLmsDemo = {}) }
        // Substring matching means "Sign in with Google" also satisfies this wait. Either one
        // shows that the gate is on screen.
        waitFor("Sign in")
    }

    @After fun stop() = stub.stop()

    /**
     * Substring matching lets a short phrase match a longer label. If the text never shows up,
     * waitUntil throws a timeout.
     */
    private fun waitFor(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits until the open list can scroll to an item holding [text]. */
    private fun waitInList(text: String) = compose.waitUntil(15_000) {
        // performScrollToNode throws while no item matches yet, for example while the list is
        // still loading. runCatching turns that into false, so waitUntil keeps polling instead of
        // failing.
        runCatching { compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    /**
     * onNodeWithText matches exact text and needs a single match, so a label shown twice makes
     * this click fail.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun signIn() {
        compose.onNodeWithText("Admin email").performTextInput("admin@example.test")
        compose.onNodeWithText("Password").performTextInput("Admin-Pass-2026")
        click("Sign in")
        waitFor("Founder console")
    }

    @Test
    fun signInSeeEachListAndChangeAStudentsStatus() {
        // Submitting with empty fields has to produce the prompt before the real sign-in is tried.
        click("Sign in")
        waitFor("Enter your Global Admin email and password.")
        signIn()

        click("Learner roster and access status.") // the Students workspace opens Operations
        waitFor("Ada Okafor")
        // The first Suspend button belongs to the first roster row. The two waits that follow
        // confirm the stub's reply and the refreshed row status.
        compose.onAllNodesWithText("Suspend")[0].performClick()
        waitFor("Updated TSA-2026-000111 → suspended")
        waitFor("ISO 27001 Lead Implementer & SOC Analyst · suspended")

        // Each tab loads its own list from the stub, so each one is checked by a value only that
        // list holds.
        click("Finance")
        waitFor("₦300,000")
        waitFor("PAY-2026-0001 · verified")
        click("Scholarships")
        waitFor("Chidi Nwosu")
        click("Staff")
        waitFor("faculty.cf@example.test")

        click("Settings") // the Comms tab
        click("Newsletter")
        waitFor("reader.one@example.test")
        click("Audit") // the Analytics tab
        waitFor("Telemetry connected")
        // The telemetry list can be longer than the screen, so the path is found by scrolling
        // rather than by a plain wait.
        waitInList("/courses")
    }

    @Test
    fun createPublishAndExpireAnAlert() {
        signIn()
        click("Settings")
        compose.onNodeWithText("Alert title").performTextInput("Exam week")
        compose.onNodeWithText("Alert content").performTextInput("The final assessment opens Monday.")
        click("Publish Alert")
        waitFor("Alert saved as draft.")
        // The new alert's badge may sit below the visible part of the list.
        waitInList("DRAFT")
        // Exact matching is what keeps "Publish" from also hitting the "Publish Alert" button.
        click("Publish")
        waitFor("Alert marked published.")
        // The Expire action only exists once the alert is published.
        waitInList("Expire")
        click("Expire")
        waitFor("Alert marked expired.")
        waitFor("EXPIRED")
    }

    @Test
    fun expiredSessionDropsToTheGateAndSignOutLeaves() {
        signIn()
        // With no cookie left, the refresh reaches the stub unauthenticated, and the screen turns
        // that refusal into the expiry message.
        TrustStackNetwork.clearAuth() // the server no longer sees the admin session
        compose.onNodeWithContentDescription("Refresh").performClick()
        waitFor("Admin session expired. Please sign in again.")

        signIn()
        compose.onNodeWithContentDescription("Sign out").performClick()
        waitFor("Sign in with Google")
        // After sign-out, the console must be gone and not just covered by the gate.
        compose.onNodeWithText("Founder console").assertDoesNotExist()
    }

    @Test
    fun googleSignInTakesTheSessionFromTheWebViewCookies() {
        // The Google path loads the admin web page in a WebView instead of signing in natively.
        click("Sign in with Google")
        compose.waitForIdle()
        // The WebView is a classic View hosted inside Compose, with no semantics node, so it is
        // found by walking the window's view tree.
        val webView = findWebView(compose.activity.window.decorView)!!
        // Robolectric's shadow records the loaded URL without fetching the page.
        assertEquals(stub.baseUrl + "admin/global", shadowOf(webView).lastLoadedUrl)
        // The web page signs in: its session cookie lands in the WebView's cookie store.
        val login = OkHttpClient().newCall(Request.Builder().url(stub.baseUrl + "api/admin/session")
            .post("""{"email":"admin@example.test","password":"Admin-Pass-2026"}""".toRequestBody()).build()).execute()
        // substringBefore(";") keeps only the cookie's name=value pair and drops its attributes.
        // The !! fails the test if the stub sent no cookie.
        CookieManager.getInstance().setCookie(stub.baseUrl, login.header("Set-Cookie")!!.substringBefore(";"))
        // Robolectric never runs the page, so the test fires onPageFinished itself on the UI
        // thread. That call is what makes the screen read the session from the cookie store.
        compose.runOnIdle { shadowOf(webView).webViewClient.onPageFinished(webView, stub.baseUrl + "admin/global") }
        waitFor("Founder console")
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree holds none.
     */
    private fun findWebView(view: View): WebView? = view as? WebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findWebView(group.getChildAt(it)) } }
}
