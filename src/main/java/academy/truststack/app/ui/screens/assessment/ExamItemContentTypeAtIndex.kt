package academy.truststack.app.ui.screens.assessment

/**
 * Turns an item-based content-type function into an index-based one. An index outside items
 * throws.
 */
class ExamItemContentTypeAtIndex(
    private val contentType: (Any?) -> Any?, private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
