/*
 * Shows a module's e-book notes as rendered markdown in an accented card, under a header row that
 * carries the offline save button. The saved flag and the toggle both come from the caller, so the
 * card keeps no state of its own.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.theme.FormattedMarkdownContent
import academy.truststack.app.ui.theme.GlassCard
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The e-book facet: the module's study notes in markdown, with the offline bookmark toggle. */
@Composable
internal fun EbookFacet(
    module: UnifiedModule,
    accent: Color,
    offlineSaved: Boolean,
    onToggleOfflineBookmark: () -> Unit,
) {
    GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = accent.copy(alpha = 0.25f)) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("E-BOOK", style = MaterialTheme.typography.labelSmall, color = accent)
            // A tap only calls the callback; the label changes once the caller passes a new
            // offlineSaved value.
            OutlinedButton(onClick = onToggleOfflineBookmark) {
                Text(if (offlineSaved) "Saved offline ✓" else "Save offline")
            }
        }
        // The markdown goes whole to the theme's renderer, with 8 dp of space under the header
        // row.
        FormattedMarkdownContent(markdown = module.ebookMarkdown, accent = accent, modifier = Modifier.padding(top = 8.dp))
    }
}
