/*
 * Maps a list index to its element's key through the supplied key function.
 */
package academy.truststack.app.ui.screens

private class AdminCommsAlertItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
