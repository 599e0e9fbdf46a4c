/*
 * Selects the module at idx through the view model, then closes the module sheet by clearing the
 * shared flag.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.ui.LmsViewModel
import androidx.compose.runtime.MutableState

internal fun selectModuleAndCloseSheet(
    viewModel: LmsViewModel,
    showModuleSheet: MutableState<Boolean>,
    idx: Int
) {
    viewModel.selectModule(idx)
    showModuleSheet.value = false
}
