/*
 * Turns an index into a key by applying the key function to items at that index.
 */
package academy.truststack.app.ui.screens

private class AdminCommsItemsKey6(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
