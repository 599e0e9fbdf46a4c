package academy.truststack.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement

/** Steps the app tests share: wait for a text, sign in through the login form. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.signIn(email: String, credential: String) {
    waitForText("Sign in to App")
    onAllNodes(hasSetTextAction())[0].performTextReplacement(email)
    onAllNodes(hasSetTextAction())[1].performTextReplacement(credential)
    onNodeWithText("Sign in to App").performClick()
}
