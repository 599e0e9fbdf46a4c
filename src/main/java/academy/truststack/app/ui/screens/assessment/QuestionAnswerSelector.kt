/*
 * Turns the two-argument answer callback into a one-argument option handler by binding the
 * question's id. For example, tapping option 2 calls onSelectAnswer with that id and 2.
 */
package academy.truststack.app.ui.screens.assessment

import academy.truststack.app.data.remote.model.QuestionDto

internal class QuestionAnswerSelector(
    private val onSelectAnswer: (String, Int) -> Unit, private val question: QuestionDto
) : (Int) -> Unit {
    override fun invoke(optionIdx: Int) {
        onSelectAnswer(question.questionId, optionIdx)
    }
}
