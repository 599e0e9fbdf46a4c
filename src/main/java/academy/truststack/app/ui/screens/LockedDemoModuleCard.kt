/*
 * Renders a card for a module this preview keeps locked, showing the module and course titles and
 * two actions. It only draws: both buttons pass control straight to the caller's callbacks, so
 * moving on and signing in are handled elsewhere.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.stripMarkdownMarkers
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Shown instead of content the learner's access does not open: continue with what is open, or sign in. */
@Composable
internal fun LockedDemoModuleCard(
    course: UnifiedCourse,
    module: UnifiedModule,
    accent: Color,
    onContinueInfo: () -> Unit,
    onReturnToSignIn: () -> Unit,
) {
    // The border uses the accent colour at 32% opacity, a muted form of the course colour.
    GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = accent.copy(alpha = 0.32f)) {
        Text("🔒 LOCKED IN THIS PREVIEW", style = MaterialTheme.typography.labelSmall, color = accent)
        // Markdown markers are stripped from the module title before it is shown.
        Text(stripMarkdownMarkers(module.title), modifier = Modifier.padding(vertical = 6.dp), style = MaterialTheme.typography.titleMedium, color = InkPrimary)
        Text(
            "${course.title} opens in full once you are enrolled. Sign in with your learner credentials to continue.",
            style = MaterialTheme.typography.bodyMedium,
            color = InkSecondary,
        )
        // The filled accent button is the main action. It calls onContinueInfo directly and
        // changes no state here.
        Button(
            onClick = onContinueInfo,
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = accent),
        ) { Text("Continue with the open content") }
        // The outlined button is the secondary action and passes the tap to onReturnToSignIn.
        OutlinedButton(onClick = onReturnToSignIn, modifier = Modifier.fillMaxWidth()) { Text("Return to sign-in") }
    }
}
