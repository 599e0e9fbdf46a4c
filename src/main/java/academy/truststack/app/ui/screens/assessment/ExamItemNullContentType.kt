/*
 * Content-type function that gives every lazy-list item the same null type.
 */
package academy.truststack.app.ui.screens.assessment

object ExamItemNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
