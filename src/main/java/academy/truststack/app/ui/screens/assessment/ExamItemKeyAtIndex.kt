package academy.truststack.app.ui.screens.assessment

/**
 * Turns an item-based key function into an index-based one. An index outside items throws.
 */
class ExamItemKeyAtIndex(
    private val key: (Any?) -> Any?, private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
