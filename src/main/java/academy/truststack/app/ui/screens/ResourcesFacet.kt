package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The resources facet: the module's references; tapping one opens its address. */
@Composable
internal fun ResourcesFacet(module: UnifiedModule, accent: Color, onUrl: (String) -> Unit) {
    GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = accent.copy(alpha = 0.25f)) {
        Text("RESOURCES", style = MaterialTheme.typography.labelSmall, color = accent)
        if (module.resources.isEmpty()) Text("No resources for this module.", color = InkSecondary)
        module.resources.forEach { resource ->
            Column(Modifier.fillMaxWidth().clickable { onUrl(resource.url) }.padding(vertical = 8.dp)) {
                Text("${resource.title} ↗", style = MaterialTheme.typography.titleSmall, color = InkPrimary)
                Text(resource.type, style = MaterialTheme.typography.labelSmall, color = InkSecondary)
            }
        }
    }
}
