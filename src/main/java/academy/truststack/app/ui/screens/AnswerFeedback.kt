/*
 * Renders the explanation under a graded question. Whether the picked option was right chooses a
 * success or warning colour and a lead-in. The lead-in is joined to the explanation, passed
 * through formatInlineMarkdown, and shown as a single Text.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.QuizQuestion
import academy.truststack.app.ui.theme.formatInlineMarkdown
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.StatusSuccess
import academy.truststack.app.ui.theme.StatusWarning
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun AnswerFeedback(isCorrect: Boolean, question: QuizQuestion) {
    val feedColor  = if (isCorrect) StatusSuccess else StatusWarning
    // The lead-in goes into the same formatting call as the explanation, so its markers are
    // handled with it. The card shows this only when the explanation is not blank, so the lead-in
    // is never shown alone.
    val feedPrefix = if (isCorrect) "**✓ Correct:** " else "**Review:** "
    Text(
        formatInlineMarkdown(feedPrefix + question.explanation, feedColor, Color.White.copy(alpha = 0.65f), InkPrimary),
        modifier = Modifier.padding(10.dp),
        style = MaterialTheme.typography.bodyMedium.copy(fontSize = 12.sp, fontWeight = FontWeight.Normal),
        color = feedColor,
    )
}
