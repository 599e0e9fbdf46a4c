/*
 * Labels the submit button with how many questions have an answer out of the total.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.QuizQuestion
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap

@Composable
internal fun SubmitButtonLabel(
    selectedAnswers: SnapshotStateMap<Int, Int>,
    questions: List<QuizQuestion>
) {
    Text(
        "Submit Knowledge Check (${selectedAnswers.size}/${questions.size})",
        style = MaterialTheme.typography.labelLarge,
    )
}
