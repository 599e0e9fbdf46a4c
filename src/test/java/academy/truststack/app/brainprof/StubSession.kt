package academy.truststack.app.brainprof

import academy.truststack.app.data.model.AuthMode
import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.stub.TrustStackStubServer
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider

/** Starts the stub API, points the app at it and signs the fixture learner in through LmsViewModel. */
internal class StubSession(private val compose: ComposeContentTestRule) {
    val stub: TrustStackStubServer = TrustStackStubServer.start()
    val vm: LmsViewModel

    init {
        TrustStackNetwork.baseUrl = stub.baseUrl
        vm = LmsViewModel(ApplicationProvider.getApplicationContext())
        compose.waitUntil(10_000) { vm.uiState.value.courses.isNotEmpty() }
        var signedIn = false
        vm.signIn("learner@example.test", "TSA-2026-000111", AuthMode.LEARNER_ID) { signedIn = true }
        compose.waitUntil(10_000) { signedIn }
    }

    fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
}
