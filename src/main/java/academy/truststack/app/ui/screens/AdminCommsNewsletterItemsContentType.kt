/*
 * Turns an index into a content type by applying the function to the element at that index.
 */
package academy.truststack.app.ui.screens

private class AdminCommsNewsletterItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
