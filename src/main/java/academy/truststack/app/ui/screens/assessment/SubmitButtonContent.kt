/*
 * Renders the label row for the assessment submit button from the in-progress state. While
 * isSubmitting is true it shows a small white spinner, an 8 dp gap and a short progress message.
 * Otherwise it shows a bold submit label. The button that hosts it supplies the row scope and the
 * enabled or disabled styling.
 */
package academy.truststack.app.ui.screens.assessment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SubmitButtonContent(
    private val state: AssessmentUiState.InProgress
) {
    @Composable
    operator fun invoke(
        rowScope: RowScope
    ) {
        // The flag comes from the state captured when this instance was built.
        if (state.isSubmitting) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
            // This spacing keeps the 20 dp spinner apart from the progress text.
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Submitting…"
            )
        } else {
            Text(
                text = "✓ Submit Assessment",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
