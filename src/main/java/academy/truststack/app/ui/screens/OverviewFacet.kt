package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.formatInlineMarkdown
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The overview facet: the module's summary, its duration and its key concepts. */
@Composable
internal fun OverviewFacet(module: UnifiedModule, accent: Color) {
    GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = accent.copy(alpha = 0.25f)) {
        Text("OVERVIEW · ${module.duration}", style = MaterialTheme.typography.labelSmall, color = accent)
        Text(formatInlineMarkdown(module.summary), modifier = Modifier.padding(vertical = 8.dp), style = MaterialTheme.typography.bodyMedium, color = InkSecondary)
        if (module.concepts.isNotEmpty()) {
            Text("Key concepts", style = MaterialTheme.typography.titleSmall, color = InkPrimary)
            module.concepts.forEach { concept ->
                Text(formatInlineMarkdown("**${concept.term}**: ${concept.definition}"), modifier = Modifier.padding(top = 6.dp), style = MaterialTheme.typography.bodyMedium, color = InkSecondary)
            }
        }
        if (module.reflectionPrompt.isNotBlank()) {
            Text(formatInlineMarkdown("*Reflect:* ${module.reflectionPrompt}"), modifier = Modifier.padding(top = 10.dp), style = MaterialTheme.typography.bodyMedium, color = InkPrimary)
        }
    }
}
