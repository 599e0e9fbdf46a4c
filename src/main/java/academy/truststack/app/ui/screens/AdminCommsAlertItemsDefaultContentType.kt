/*
 * Always returns null, whatever the argument; Nothing? allows no other result.
 */
package academy.truststack.app.ui.screens

private object AdminCommsAlertItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
