/*
 * Bundles the verify screen's shared states and repository into one (String) -> Unit object, so a
 * scanner callback only has to pass the scanned ID and it reaches onCertificateIdScanned with
 * every state attached.
 */
package academy.truststack.app.ui.screens.verify

import academy.truststack.app.data.remote.model.CertificateVerificationResponse
import academy.truststack.app.data.repository.TrustStackRepository
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing the function type lets an instance be passed wherever a plain (String) -> Unit
 * callback is expected.
 */
class ScannedCertificateIdHandler(
    val certIdInput: MutableState<String>,
    val isLoading: MutableState<Boolean>,
    val scope: CoroutineScope,
    val errorMessage: MutableState<String?>,
    val result: MutableState<CertificateVerificationResponse?>,
    val showScanner: MutableState<Boolean>,
    val repository: TrustStackRepository,
) : (String) -> Unit {
    /**
     * Forwards the same held states on every call, together with the scanned ID.
     */
    override fun invoke(scannedId: String) {
        onCertificateIdScanned(
            certIdInput,
            isLoading,
            scope,
            errorMessage,
            result,
            showScanner,
            repository,
            scannedId
        )
    }
}
