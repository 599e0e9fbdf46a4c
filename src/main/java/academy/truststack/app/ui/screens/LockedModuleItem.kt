/*
 * Wraps LockedDemoModuleCard as a lazy list item and connects its two actions. Continuing to the
 * info screen calls selectModule on the view model, and returning to sign-in goes straight to the
 * caller's callback.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.LmsViewModel
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class LockedModuleItem(
    private val course: UnifiedCourse,
    private val module: UnifiedModule,
    private val accent: Color,
    private val viewModel: LmsViewModel,
    private val onReturnToSignIn: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // onContinueInfo passes module index 0 to selectModule.
        LockedDemoModuleCard(
            course = course,
            module = module,
            accent = accent,
            onContinueInfo = { viewModel.selectModule(0) },
            onReturnToSignIn = onReturnToSignIn,
        )
    }
}
