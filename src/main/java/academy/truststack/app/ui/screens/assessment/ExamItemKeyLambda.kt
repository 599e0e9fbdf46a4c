package academy.truststack.app.ui.screens.assessment

import kotlin.jvm.internal.Lambda

/**
 * Turns an item-based key function into an index-based one. An index outside items throws.
 */
class ExamItemKeyLambda(
    private val key: Function1<Any?, Any?>, private val items: List<Any?>
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(type: Int): Any? {
        return key.invoke(items.get(type))
    }
}
