/*
 * A key function that returns null for any item passed in.
 */
package academy.truststack.app.ui.screens

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
