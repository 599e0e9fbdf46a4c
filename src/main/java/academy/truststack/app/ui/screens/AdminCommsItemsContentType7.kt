/*
 * Turns an index into a content type by applying the function to the element at that index.
 */
package academy.truststack.app.ui.screens

private class AdminCommsItemsContentType7(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
