package academy.truststack.app.ui.screens.assessment

import academy.truststack.app.data.remote.model.QuestionDto

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ExamItemContent(
    private val items: List<Any?>,
    private val state: AssessmentUiState.InProgress,
    private val onSelectAnswer: Function2<String, Int, Unit>
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int
    ) {
        // Every item must be a QuestionDto, or the cast throws.
        val question = items.get(index) as QuestionDto
        // Null while the question has no answer.
        val selectedIndex = state.answers.get(question.questionId)
        // Rebuilt only when the callback or question changes, so QuestionCard keeps the same
        // selector across recompositions.
        val rememberedValue = remember(onSelectAnswer, question) {
            QuestionAnswerSelector(onSelectAnswer, question)
        }
        QuestionCard(
            question,
            selectedIndex,
            rememberedValue
        )
    }
}
