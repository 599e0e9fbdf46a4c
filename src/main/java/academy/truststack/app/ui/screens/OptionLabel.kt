/*
 * Draws one answer option's text, switching colours on selection so it stays readable on the
 * accent-filled surface the caller paints behind a selected option.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.ui.theme.formatInlineMarkdown
import academy.truststack.app.ui.theme.InkPrimary
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun OptionLabel(opt: String, isSelected: Boolean) {
    // One colour serves as the text colour and as the first and last formatInlineMarkdown
    // arguments. The third argument is translucent white when selected and a fixed light tone
    // otherwise.
    val optColor = if (isSelected) Color.White else InkPrimary
    Text(
        formatInlineMarkdown(
            opt,
            optColor,
            if (isSelected) Color.White.copy(alpha = 0.2f) else Color(0xFFEFF4F9),
            optColor
        ),
        modifier = Modifier.padding(11.dp),
        style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Normal),
        color   = optColor,
    )
}
