package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedCourse

/** Maps a lazy-list index to the content type of the course at that position. */
class CourseItemContentType(
    private val contentType: (UnifiedCourse) -> Any?,
    private val items: List<UnifiedCourse>,
) : (Int) -> Any? {
    /**
     * May return null, which is passed on unchanged; index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
