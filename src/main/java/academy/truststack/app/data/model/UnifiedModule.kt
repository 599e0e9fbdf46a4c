/*
 * Holds one course module's content (video, concepts, ebook text, prompts, lab, quiz, resources);
 * every field has a default, so a module can be built from partial data.
 */
package academy.truststack.app.data.model

data class UnifiedModule(
    val id: String = "",
    val number: Int = 1,
    val title: String = "",
    val duration: String = "50 mins",
    val summary: String = "",
    val video: ModuleVideo? = null,
    val concepts: List<ModuleConcept> = emptyList(),
    val ebookMarkdown: String = "",
    val practicePrompt: String = "",
    val reflectionPrompt: String = "",
    val lab: ModuleLab? = null,
    val quiz: List<QuizQuestion> = emptyList(),
    val resources: List<CourseResource> = emptyList(),
)
