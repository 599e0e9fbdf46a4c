package academy.truststack.app

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/** Steps the app tests share: clear saved state, wait for a text, sign in through the login form. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

/** Scrolls the workspace's facet chips (the first scrollable) to the chip and taps it. */
fun ComposeTestRule.openFacet(label: String) {
    onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(label))
    onNodeWithText(label).performClick()
}

fun ComposeTestRule.signIn(email: String, credential: String) {
    waitForText("Sign in to App")
    onAllNodes(hasSetTextAction())[0].performTextReplacement(email)
    onAllNodes(hasSetTextAction())[1].performTextReplacement(credential)
    onNodeWithText("Sign in to App").performClick()
}

/** Runs Robolectric's main looper (where the view models' coroutines resume) until [done]. */
fun idleMainLooperUntil(tries: Int = 500, done: () -> Boolean) {
    repeat(tries) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

class ApplicationProbe(app: Application) : AndroidViewModel(app)

/**
 * View models get their Application from AndroidViewModelFactory's singleton, which under
 * Robolectric keeps the first test's Application: clear what the app saved there and in this one.
 */
fun clearSavedLearnerState() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    val factoryApp = ViewModelProvider.AndroidViewModelFactory.getInstance(app).create(ApplicationProbe::class.java).getApplication<Application>()
    setOf(app, factoryApp).forEach { it.getSharedPreferences("truststack_lms_store", 0).edit().clear().commit() }
}
