package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.ModuleProgressRecord
import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.StatusSuccess
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The label of the module card's completion pill. */
@Composable
internal fun ModuleStatusContent(record: ModuleProgressRecord, module: UnifiedModule) {
    Text(
        if (record.completed) "✓ Completed" else "${module.duration} · Mark complete",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
        style = MaterialTheme.typography.labelSmall,
        color = if (record.completed) StatusSuccess else InkSecondary,
    )
}

/** The Next button's label, with a lock when the next module is locked. */
@Composable
internal fun NextButtonLabel(moduleLocked: Boolean) {
    Text(if (moduleLocked) "Next 🔒" else "Next")
}
