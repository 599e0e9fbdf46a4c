/*
 * Lays out one quiz question: a numbered heading, a tappable surface per option, and feedback on
 * the pick once a score exists. Selection and grading state live in a SnapshotStateMap and a
 * MutableState owned by the caller. A tap writes straight into them, and recomposition redraws the
 * cards. The map is keyed by question index and holds the chosen option index. The separate picked
 * parameter is what drives highlighting and the correctness check here.
 */
package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.QuizQuestion
import academy.truststack.app.ui.theme.CanvasBase
import academy.truststack.app.ui.theme.formatInlineMarkdown
import academy.truststack.app.ui.theme.GlassBorder
import academy.truststack.app.ui.theme.InkPrimary
import academy.truststack.app.ui.theme.StatusSuccessBg
import academy.truststack.app.ui.theme.StatusWarningBg
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun QuizQuestionCard(
    index: Int,
    question: QuizQuestion,
    picked: Int?,
    accent: Color,
    selectedAnswers: SnapshotStateMap<Int, Int>,
    gradedScore: MutableState<Int?>
) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // index is zero-based, so the first question is shown as "1. …".
        Text(
            formatInlineMarkdown("${index + 1}. ${question.question}"),
            style = MaterialTheme.typography.titleMedium.copy(fontSize = 14.sp),
            color = InkPrimary,
        )
        // Options are identified by their list position i, which is what gets stored in the map
        // and compared with question.answer.
        question.options.forEachIndexed { i, opt ->
            val isSelected = picked == i
            val bg     = if (isSelected) accent else CanvasBase
            val border = if (isSelected) accent else GlassBorder
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(11.dp))
                    .clickable {
                        // Picking a new answer invalidates any previous grading
                        selectedAnswers[index] = i
                        // Each card checks the same gradedScore, so clearing it hides the feedback
                        // block on every card at once, not just this one.
                        gradedScore.value = null
                    },
                shape  = RoundedCornerShape(11.dp),
                color  = bg,
                border = BorderStroke(1.dp, border),
            ) {
                OptionLabel(opt, isSelected)
            }
        }
        // Feedback appears only after grading and only for questions with a non-blank explanation.
        // With no pick, picked is null, never equals the answer, and the review style is shown.
        if (gradedScore.value != null && question.explanation.isNotBlank()) {
            val isCorrect = picked == question.answer
            val feedBg    = if (isCorrect) StatusSuccessBg else StatusWarningBg
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape    = RoundedCornerShape(10.dp),
                color    = feedBg,
            ) {
                AnswerFeedback(isCorrect, question)
            }
        }
    }
}
