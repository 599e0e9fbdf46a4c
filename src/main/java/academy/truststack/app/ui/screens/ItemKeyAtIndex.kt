/*
 * Turns a per-item key function into a per-index one by looking up items[i].
 */
package academy.truststack.app.ui.screens

private class ItemKeyAtIndex(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return key(items[i])
    }
}
