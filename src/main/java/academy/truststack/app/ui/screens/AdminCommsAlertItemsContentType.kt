/*
 * Maps a list index to the content type the supplied function computes for that element.
 */
package academy.truststack.app.ui.screens

private class AdminCommsAlertItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
