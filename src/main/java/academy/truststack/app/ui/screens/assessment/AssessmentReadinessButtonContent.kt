/*
 * Renders the label row for the button that starts the final assessment, chosen by the loaded
 * status state. While a start is in progress it shows a small white spinner, a gap and a waiting
 * message. Otherwise it shows a bold launch label.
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

internal class AssessmentReadinessButtonContent(private val state: AssessmentUiState.StatusLoaded) {
    @Composable
    operator fun invoke(
        rowScope: RowScope
    ) {
        // The flag is read from the state object given at construction, so a changed flag shows
        // only through a new instance built from newer state.
        if (state.isBusyStarting) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
            // This 8 dp gap keeps the 20 dp spinner apart from the message that follows it.
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "Preparing examination environment…"
            )
        } else {
            Text(
                text = "🚀 Start Final Assessment",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
