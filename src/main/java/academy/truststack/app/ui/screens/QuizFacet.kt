package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedModule
import academy.truststack.app.ui.theme.GlassCard
import academy.truststack.app.ui.theme.InkSecondary
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The quiz facet: answer every question, submit, and the score (70 passes) is recorded. */
@Composable
internal fun QuizFacet(
    module: UnifiedModule,
    accent: Color,
    quizScore: Int?,
    onRecordQuiz: (Int, List<Int>) -> Unit,
) {
    val questions = module.quiz
    val selectedAnswers = remember(module.id) { mutableStateMapOf<Int, Int>() }
    val gradedScore = remember(module.id) { mutableStateOf<Int?>(null) }
    GlassCard(modifier = Modifier.fillMaxWidth(), borderColor = accent.copy(alpha = 0.25f)) {
        Text("KNOWLEDGE CHECK", style = MaterialTheme.typography.labelSmall, color = accent)
        if (quizScore != null) Text("Last recorded score: $quizScore%", style = MaterialTheme.typography.labelMedium, color = InkSecondary)
        questions.forEachIndexed { index, question ->
            QuizQuestionCard(index, question, selectedAnswers[index], accent, selectedAnswers, gradedScore)
        }
        Button(
            onClick = {
                val answers = questions.indices.map { selectedAnswers[it] ?: -1 }
                val correct = questions.indices.count { answers[it] == questions[it].answer }
                val score = correct * 100 / questions.size
                gradedScore.value = score
                onRecordQuiz(score, answers)
            },
            enabled = questions.isNotEmpty() && selectedAnswers.size == questions.size,
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = accent),
        ) { SubmitButtonLabel(selectedAnswers, questions) }
        val score = gradedScore.value
        if (score != null) ScoreSummary(passed = score >= 70, gradedScore = gradedScore)
    }
}
