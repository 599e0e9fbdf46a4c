/*
 * Progress on one module of a course; every field has a default, so a bare record means nothing
 * done and a null quizScore means no score yet.
 */
package academy.truststack.app.data.model

data class ModuleProgressRecord(
    val courseSlug: String = "",
    val moduleId: String = "",
    val completed: Boolean = false,
    val quizScore: Int? = null,
    val practiceSubmitted: Boolean = false,
    val practiceDraft: String = "",
    val labStepsDone: Set<Int> = emptySet(),
    val offlineSaved: Boolean = false
)
