/*
 * Renders the send icon button that submits the shared question text; the caller supplies the text
 * state, the UI state that gates sending, and the callback that receives the question.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.ui.LmsUiState
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class AskIconButtonContent(
    private val input: MutableState<String>,
    private val state: LmsUiState,
    private val onAsk: (String, String) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = {
            if (input.value.isNotBlank() && !state.brainboxBusy) {
                // The text is passed on before the field is cleared, so the callback receives the
                // question rather than an empty string.
                onAsk(input.value, "explain"); input.value = ""
            }
        }) {
            Icon(Icons.Default.Send, null, tint = Color.White, modifier = Modifier.size(20.dp))
        }
    }
}
