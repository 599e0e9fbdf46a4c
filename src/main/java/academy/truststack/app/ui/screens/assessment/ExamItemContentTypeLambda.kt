package academy.truststack.app.ui.screens.assessment

import kotlin.jvm.internal.Lambda

/**
 * Turns an item-based content-type function into an index-based one. An index outside items
 * throws.
 */
class ExamItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>, private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(type: Int): Any? {
        return contentType.invoke(items.get(type))
    }
}
