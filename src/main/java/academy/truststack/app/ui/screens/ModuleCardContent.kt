/*
 * Draws one module card in a lazy list: a position label, a completion pill, the module's title
 * and summary, then Prev and Next buttons. Taps go to the view model. The pill calls
 * toggleModuleComplete with the course slug and module id. The buttons call selectModule with the
 * active index from the UI state moved by one. The pill's color comes from the progress record,
 * and the Next label reflects whether the following module is locked.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.ModuleProgressRecord
import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.LmsViewModel
import academy.truststack.app.ui.theme.GlassSubtle
import academy.truststack.app.ui.theme.formatInlineMarkdown
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.StatusSuccessBg
import academy.truststack.app.ui.theme.stripMarkdownMarkers

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ModuleCardContent(
    course: UnifiedCourse,
    module: UnifiedModule,
    record: ModuleProgressRecord,
    viewModel: LmsViewModel,
    state: LmsUiState,
    accent: Color,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Day-style courses pad only the module number, but other courses pad both numbers.
            // For module 3 of 7 the label reads "DAY 03 OF 7" or "MODULE 03 OF 07".
            Text(
                text = if (course.kind == "cdpo") {
                    "DAY ${module.number.toString().padStart(2, '0')} OF ${course.modules.size}"
                } else {
                    "MODULE ${module.number.toString().padStart(2, '0')} OF ${course.modules.size.toString().padStart(2, '0')}"
                },
                style = MaterialTheme.typography.labelSmall,
                color = accent,
            )
            // Tapping the status pill toggles the module's completion state.
            Surface(
                modifier = Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .clickable { viewModel.toggleModuleComplete(course.slug, module.id) },
                shape = RoundedCornerShape(999.dp),
                color = if (record.completed) StatusSuccessBg else GlassSubtle,
            ) {
                // Clipping comes before clickable, so the touch area and ripple follow the 999.dp
                // corners, which make a full pill at any height.
                ModuleStatusContent(record, module)
            }
        }
        Spacer(Modifier.height(8.dp))
        // Markers are stripped from the title, while the summary keeps inline formatting through
        // formatInlineMarkdown.
        Text(stripMarkdownMarkers(module.title), color = InkPrimary, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(6.dp))
        Text(formatInlineMarkdown(module.summary), color = InkSecondary, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(14.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Both buttons get weight 1f, so they split the row evenly however long their labels
            // are.
            OutlinedButton(
                onClick = { viewModel.selectModule(state.activeModuleIndex - 1) },
                enabled = state.activeModuleIndex > 0,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
            ) { Text("Prev", maxLines = 1, overflow = TextOverflow.Ellipsis) }
            // The lock check uses the next index even on the last module. The result only sets the
            // Next label and never its enabled state.
            val moduleLocked = state.isModuleLocked(course, state.activeModuleIndex + 1)
            // Next is enabled only while the active index is below lastIndex. With 5 modules,
            // index 4 disables it. With no modules, lastIndex is -1, so it stays disabled.
            Button(
                onClick = { viewModel.selectModule(state.activeModuleIndex + 1) },
                enabled = state.activeModuleIndex < course.modules.lastIndex,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accent),
            ) {
                NextButtonLabel(moduleLocked = moduleLocked)
            }
        }
    }
}
