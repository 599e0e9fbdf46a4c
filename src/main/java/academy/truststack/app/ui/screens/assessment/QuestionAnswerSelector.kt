package academy.truststack.app.ui.screens.assessment

import academy.truststack.app.data.remote.model.QuestionDto

/**
 * Binds one question's id, so a card only needs to report the option index.
 */
internal class QuestionAnswerSelector(
    private val onSelectAnswer: Function2<String, Int, Unit>, private val question: QuestionDto
) : Function1<Int, Unit> {
    override fun invoke(optionIdx: Int) {
        this.onSelectAnswer.invoke(this.question.questionId, optionIdx)
    }
}
