/*
 * Turns an index into a key by applying the key function to items at that index.
 */
package academy.truststack.app.ui.screens

private class AdminCommsNewsletterItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
