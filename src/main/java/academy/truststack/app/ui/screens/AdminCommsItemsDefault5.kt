/*
 * Returns null for every argument; its Nothing? type admits nothing else.
 */
package academy.truststack.app.ui.screens

private object AdminCommsItemsDefault5 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
