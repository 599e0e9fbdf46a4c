package academy.truststack.app.ui.screens

import academy.truststack.app.data.model.UnifiedCourse

/** Maps a lazy-list index to the key of the course at that position. */
class CourseItemKey(
    private val key: (UnifiedCourse) -> Any,
    private val items: List<UnifiedCourse>,
) : (Int) -> Any {
    /**
     * Keys come from the course itself, not its position; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
