/*
 * Always returns null, whatever the argument; Nothing? allows no other result.
 */
package academy.truststack.app.ui.screens

private object AdminCommsItemsDefault1 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
