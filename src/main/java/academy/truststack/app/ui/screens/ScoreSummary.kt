/*
 * Shows the graded percentage and a pass or retry message, coloured by the passed flag the caller
 * supplies.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.ui.theme.StatusError
import academy.truststack.app.ui.theme.StatusSuccess
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
internal fun ScoreSummary(passed: Boolean, gradedScore: MutableState<Int?>) {
    val resultColor = if (passed) StatusSuccess else StatusError
    val resultStatus = if (passed) "Passed & Synced!"
                       else "Review study notes & retry"
    Text(
        "Score: ${gradedScore.value}% · $resultStatus",
        modifier = Modifier.padding(12.dp),
        color = resultColor,
        style = MaterialTheme.typography.titleMedium,
        textAlign = TextAlign.Center,
    )
}
