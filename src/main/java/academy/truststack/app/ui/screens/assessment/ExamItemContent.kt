/*
 * Draws one exam question as a lazy-list item. The question is picked from items by index, and its
 * chosen option is looked up in the in-progress answers map by question id. Option taps go through
 * a selector that adds that id before calling onSelectAnswer.
 */
package academy.truststack.app.ui.screens.assessment

import academy.truststack.app.data.remote.model.QuestionDto

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class ExamItemContent(
    private val items: List<QuestionDto>,
    private val state: AssessmentUiState.InProgress,
    private val onSelectAnswer: (String, Int) -> Unit
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the list lookup throws.
        val question = items[index]
        // A null result means the question has no answer yet.
        val selectedIndex = state.answers[question.questionId]
        // Keying remember on the callback and the question keeps the same selector across
        // recompositions until either one changes.
        val onSelectOption = remember(onSelectAnswer, question) {
            QuestionAnswerSelector(onSelectAnswer, question)
        }
        QuestionCard(
            question,
            selectedIndex,
            onSelectOption
        )
    }
}
