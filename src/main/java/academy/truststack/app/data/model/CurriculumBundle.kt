/*
 * Carries a course list with counts that are stored fields, not derived from that list.
 */
package academy.truststack.app.data.model

data class CurriculumBundle(
    val schemaVersion: Int = 2,
    val generatedAt: String = "",
    val totalCourses: Int = 0,
    val totalModules: Int = 0,
    val courses: List<UnifiedCourse> = emptyList()
)
