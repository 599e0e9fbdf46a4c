/*
 * Maps a list index to its element's key through the supplied key function.
 */
package academy.truststack.app.ui.screens

private class AdminCommsItemsKey2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = key(items[p1])
}
