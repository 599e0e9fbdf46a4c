/*
 * A quiz question with its options, an integer answer and an explanation; all fields default.
 */
package academy.truststack.app.data.model

data class QuizQuestion(
    val id: String = "",
    val question: String = "",
    val options: List<String> = emptyList(),
    val answer: Int = 0,
    val explanation: String = ""
)
