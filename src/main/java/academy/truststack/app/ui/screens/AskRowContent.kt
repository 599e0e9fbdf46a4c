/*
 * Lays out the question row: a single-line text field that fills the spare width, then a fixed
 * square send button. The field and the button read and clear the same MutableState and apply the
 * same check before calling onAsk, so the keyboard's Send key and a tap on the button behave
 * alike. The placeholder and the button are built by constructing AskFieldPlaceholder and
 * AskIconButtonContent and invoking them in place.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedCourse
import academy.truststack.app.ui.LmsUiState
import academy.truststack.app.ui.theme.BrainboxIndigo
import academy.truststack.app.ui.theme.CanvasBase
import academy.truststack.app.ui.theme.GlassBorder
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

internal class AskRowContent(
    private val input: MutableState<String>,
    private val state: LmsUiState,
    private val onAsk: (String, String) -> Unit,
    private val activeCourse: UnifiedCourse?,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedTextField(
                value = input.value, onValueChange = { input.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { AskFieldPlaceholder(activeCourse)() },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
                keyboardActions = KeyboardActions(onSend = {
                    if (input.value.isNotBlank() && !state.brainboxBusy) {
                        onAsk(input.value, "explain"); input.value = ""
                    }
                }),
                singleLine = true, shape = RoundedCornerShape(14.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedContainerColor = Color.White,
                    unfocusedContainerColor = CanvasBase,
                    focusedBorderColor = BrainboxIndigo,
                    unfocusedBorderColor = GlassBorder,
                ),
            )
            // The 46 dp square uses the same 14 dp corner radius as the field and supplies the
            // indigo background behind the white icon.
            Surface(Modifier.size(46.dp), shape = RoundedCornerShape(14.dp), color = BrainboxIndigo) {
                AskIconButtonContent(input, state, onAsk)()
            }
        }
    }
}
