package academy.truststack.app.brainprof

import academy.truststack.app.data.model.AuthMode
import academy.truststack.app.idleMainLooperUntil
import academy.truststack.app.data.remote.TrustStackNetwork
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.stub.TrustStackStubServer
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider

/** Starts the stub API and points the app at it; signs the fixture learner in through LmsViewModel. */
internal class StubSession(private val compose: ComposeContentTestRule) {
    val stub: TrustStackStubServer = TrustStackStubServer.start()
    val vm: LmsViewModel

    init {
        TrustStackNetwork.baseUrl = stub.baseUrl
        vm = LmsViewModel(ApplicationProvider.getApplicationContext())
    }

    /** Runs the main looper (where the view model's coroutines resume) until [done]. */
    fun idleUntil(done: () -> Boolean) {
        idleMainLooperUntil(1000, done)
        compose.waitForIdle()
    }

    /** Call after setContent: waits for the first load, then signs the fixture learner in. */
    fun signIn() {
        idleUntil { !vm.uiState.value.isLoading }
        var signedIn = false
        vm.signIn("learner@example.test", "TSA-2026-000111", AuthMode.LEARNER_ID) { signedIn = true }
        idleUntil { signedIn || vm.uiState.value.loginError != null }
        check(signedIn) { "sign-in failed: ${vm.uiState.value.loginError}" }
    }

    fun waitForText(text: String) = idleUntil {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }
}
