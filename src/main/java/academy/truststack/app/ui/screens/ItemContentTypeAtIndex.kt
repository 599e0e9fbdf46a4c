/*
 * Adapts a per-item content type function to an index-based one by reading items[i].
 */
package academy.truststack.app.ui.screens

private class ItemContentTypeAtIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
