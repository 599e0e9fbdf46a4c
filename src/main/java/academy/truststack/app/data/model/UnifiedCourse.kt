package academy.truststack.app.data.model

/**
 * A course with its metadata and modules.
 */
data class UnifiedCourse(
    val slug: String = "",
    val title: String = "",
    val shortTitle: String = "",
    val category: String = "",
    val categoryCode: String = "",
    val level: String = "",
    val accentColor: String = "#059669",
    val subtitle: String = "",
    val deliverable: String = "",
    val kind: String = "executive",
    val freeAccess: Boolean = false,
    val modulesCount: Int = 0,
    val modules: List<UnifiedModule> = emptyList()
)
