/*
 * Renders one module entry in a lazy list by wrapping the module's content in a full-width glass
 * card. Every argument is passed straight through to the content, and the card keeps no state of
 * its own.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.ModuleProgressRecord
import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.theme.GlassCard
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * One module card in the workspace list: a full-width glass card tinted
 * with the course accent, wrapping the module's content.
 */
@Composable
fun LazyItemScope.ModuleCardItem(
    course: UnifiedCourse,
    module: UnifiedModule,
    accent: Color,
    record: ModuleProgressRecord,
    viewModel: LmsViewModel,
    state: LmsUiState,
) {
    // The border keeps the accent's hue at alpha 0.32, so it stays fainter than the accent itself.
    GlassCard(
        modifier = Modifier.fillMaxWidth(),
        borderColor = accent.copy(alpha = 0.32f),
    ) {
        // Arguments are positional and accent moves to last here, so reordering parameters must
        // follow the callee's order.
        ModuleCardContent(course, module, record, viewModel, state, accent)
    }
}
