package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.formatInlineMarkdown
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import academy.truststack.app.ui.theme.StatusSuccess
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp

/** The practice facet: write and submit the module's deliverable, then work through its lab steps. */
@Composable
internal fun PracticeOrLabFacet(
    module: UnifiedModule,
    accent: Color,
    practiceDraft: String,
    practiceSubmitted: Boolean,
    labStepsDone: Set<Int>,
    onSubmitPractice: (String) -> Unit,
    onToggleLabStep: (Int) -> Unit,
    onCopyCommand: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = accent.copy(alpha = 0.25f)) {
            Text("PRACTICE DELIVERABLE", style = MaterialTheme.typography.labelSmall, color = accent)
            Text(formatInlineMarkdown(module.practicePrompt), modifier = Modifier.padding(vertical = 8.dp), color = InkPrimary)
            var draft by remember(module.id) { mutableStateOf(practiceDraft) }
            OutlinedTextField(
                value = draft,
                onValueChange = { draft = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Your response") },
                minLines = 3,
            )
            Button(
                onClick = { onSubmitPractice(draft) },
                enabled = draft.isNotBlank(),
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accent),
            ) { Text(if (practiceSubmitted) "Resubmit deliverable" else "Submit deliverable") }
            if (practiceSubmitted) Text("✓ Deliverable submitted", color = StatusSuccess, style = MaterialTheme.typography.labelMedium)
        }
        val lab = module.lab ?: return@Column
        GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = accent.copy(alpha = 0.25f)) {
            Text("LAB · ${lab.environment} · ${lab.estimatedTime}", style = MaterialTheme.typography.labelSmall, color = accent)
            Text(lab.title, style = MaterialTheme.typography.titleMedium, color = InkPrimary)
            Text(lab.objective, style = MaterialTheme.typography.bodyMedium, color = InkSecondary)
            Text("${lab.steps.count { it.stepNumber in labStepsDone }}/${lab.steps.size} steps done", style = MaterialTheme.typography.labelMedium, color = accent)
            lab.steps.forEach { step ->
                Row(Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.Top) {
                    Checkbox(checked = step.stepNumber in labStepsDone, onCheckedChange = { onToggleLabStep(step.stepNumber) })
                    Column(Modifier.weight(1f)) {
                        Text("${step.stepNumber}. ${step.title}", style = MaterialTheme.typography.titleSmall, color = InkPrimary)
                        if (step.command.isNotBlank()) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(step.command, modifier = Modifier.weight(1f), fontFamily = FontFamily.Monospace, color = InkPrimary)
                                TextButton(onClick = { onCopyCommand(step.command) }) { Text("Copy") }
                            }
                        }
                        Text(step.explanation, style = MaterialTheme.typography.bodySmall, color = InkSecondary)
                        if (step.expectedResult.isNotBlank()) Text("Expected: ${step.expectedResult}", style = MaterialTheme.typography.bodySmall, color = InkSecondary)
                    }
                }
            }
        }
    }
}
