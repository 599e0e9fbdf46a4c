/*
 * Where to resume: a course, a module index and a facet; by default module 0's overview in
 * iso-27001.
 */
package academy.truststack.app.data.model

data class ResumePointer(
    val courseSlug: String = "iso-27001",
    val moduleIndex: Int = 0,
    val facetId: String = "overview"
)
