/*
 * Shows the congratulatory credential card as a lazy list item, filled from the current UI state.
 * Viewing the credential switches the workspace facet to CREDENTIAL, and dismissing calls
 * dismissCfApprovalAlert on the view model.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.WorkspaceFacet
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class CredentialCongratsItem(
    private val state: LmsUiState,
    private val viewModel: LmsViewModel,
) {
    @Composable
    fun LazyItemScope.Content() {
        // A null certificate id is passed on as an empty string, because the card parameter is not
        // nullable.
        CfCongratulatoryMessageAlertCard(
            learnerDisplayName = state.session?.learner?.displayName.orEmpty(),
            certificateId = state.cfState.certificateId ?: "",
            allCompleted = state.cfState.socialUnlock.allCompleted,
            onViewCredential = { viewModel.selectFacet(WorkspaceFacet.CREDENTIAL) },
            onDismiss = { viewModel.dismissCfApprovalAlert() },
        )
    }
}
