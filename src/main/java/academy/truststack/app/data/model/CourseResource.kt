/*
 * Holds a title, URL and a type label that defaults to "Reference".
 */
package academy.truststack.app.data.model

data class CourseResource(
    val title: String = "",
    val type: String = "Reference",
    val url: String = ""
)
