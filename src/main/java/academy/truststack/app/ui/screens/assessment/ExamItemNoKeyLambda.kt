package academy.truststack.app.ui.screens.assessment

import kotlin.jvm.internal.Lambda

/**
 * Maps every item to null, whatever its value.
 */
object ExamItemNoKeyLambda : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
