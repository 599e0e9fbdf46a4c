/*
 * Draws the muted hint text inside the empty question field, naming the active course's short
 * title, or "this module" when no course is set.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.ui.theme.InkMuted
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

internal class AskFieldPlaceholder(private val activeCourse: UnifiedCourse?) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            "Ask Brainbox about ${activeCourse?.shortTitle ?: "this module"}...",
            color = InkMuted,
            fontSize = 13.sp,
        )
    }
}
