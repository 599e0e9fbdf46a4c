/*
 * Returns null for every argument; its Nothing? type admits nothing else.
 */
package academy.truststack.app.ui.screens

private object AdminCommsNewsletterItemsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
