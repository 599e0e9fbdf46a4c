/*
 * Renders the body of one chat message and picks the style by who sent it. User messages appear as
 * plain white text. Other messages are parsed as Markdown, with indigo accents and separate
 * colours for body and bold text.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.BrainboxMessage
import academy.truststack.app.ui.theme.BrainboxIndigo
import academy.truststack.app.ui.theme.FormattedMarkdownContent
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.InkSecondary
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MessageBodyContent(private val msg: BrainboxMessage) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Both branches use the same 14 dp padding, so both kinds of message keep matching insets.
        // Only the non-user branch reads Markdown syntax, so user text is shown exactly as typed.
        if (msg.isUser)
            // User message
            Text(
                msg.text,
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White,
                modifier = Modifier.padding(14.dp),
            )
        else
            FormattedMarkdownContent(
                markdown = msg.text,
                accent = BrainboxIndigo,
                modifier = Modifier.padding(14.dp),
                bodyFontSize = 13.5.sp,
                bodyLineHeight = 20.sp,
                bodyColor = InkSecondary,
                strongColor = InkPrimary,
            )
    }
}
