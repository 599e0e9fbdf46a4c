/*
 * Describes one question by its position, question and module ids, text, and its list of option
 * strings.
 */
package academy.truststack.app.data.remote.model

data class QuestionDto(
    val position: Int,
    val questionId: String,
    val moduleId: String,
    val question: String,
    val options: List<String>
)
